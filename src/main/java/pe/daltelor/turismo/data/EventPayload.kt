/*
 * Bundles a raw JSON string with a list of TourismEvent items.
 */
package pe.daltelor.turismo.data

import pe.daltelor.turismo.model.TourismEvent

data class EventPayload(
    val rawJson: String,
    val items: List<TourismEvent>,
)
