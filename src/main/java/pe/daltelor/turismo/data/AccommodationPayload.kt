package pe.daltelor.turismo.data

import pe.daltelor.turismo.model.Accommodation

/**
 * Holds the raw JSON text next to the accommodations parsed from it.
 */
data class AccommodationPayload(
    val rawJson: String,
    val items: List<Accommodation>,
)
