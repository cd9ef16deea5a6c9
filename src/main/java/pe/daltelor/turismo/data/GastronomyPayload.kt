/*
 * Bundles a raw JSON string with a list of GastronomyItem entries.
 */
package pe.daltelor.turismo.data

import pe.daltelor.turismo.model.GastronomyItem

data class GastronomyPayload(
    val rawJson: String,
    val items: List<GastronomyItem>,
)
