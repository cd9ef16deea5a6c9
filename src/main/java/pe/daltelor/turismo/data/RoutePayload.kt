/*
 * Holds raw JSON text alongside a list of tourism routes.
 */
package pe.daltelor.turismo.data

import pe.daltelor.turismo.model.TourismRoute

data class RoutePayload(val rawJson: String, val items: List<TourismRoute>)
