/*
 * Holds raw JSON text alongside a list of useful services.
 */
package pe.daltelor.turismo.data

import pe.daltelor.turismo.model.UsefulService

data class UsefulServicePayload(val rawJson: String, val items: List<UsefulService>)
