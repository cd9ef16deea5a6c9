/*
 * One photo of a route attraction; isCover steers coverPhoto selection.
 */
package pe.daltelor.turismo.model

data class RouteAttractionPhoto(
    val url: String,
    val caption: String,
    val isCover: Boolean = false,
    val position: Int = 0,
)
