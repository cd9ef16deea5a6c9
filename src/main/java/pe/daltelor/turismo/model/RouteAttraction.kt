/*
 * Describes one route attraction with optional coordinates, map query and photos.
 */
package pe.daltelor.turismo.model

data class RouteAttraction(
    val serverId: String,
    val siteId: String,
    val name: String,
    val district: String,
    val category: String,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val mapQuery: String? = null,
    val photos: List<RouteAttractionPhoto> = emptyList(),
) {
    /**
     * Cover-flagged photo first, else first in list; null if no photos.
     */
    val coverPhoto: RouteAttractionPhoto?
        get() = photos.firstOrNull { it.isCover } ?: photos.firstOrNull()
}
