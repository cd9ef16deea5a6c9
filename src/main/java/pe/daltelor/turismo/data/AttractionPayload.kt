/*
 * Bundles a raw JSON string with a list of RemoteAttraction values.
 */
package pe.daltelor.turismo.data

data class AttractionPayload(
    val rawJson: String,
    val attractions: List<RemoteAttraction>,
)
