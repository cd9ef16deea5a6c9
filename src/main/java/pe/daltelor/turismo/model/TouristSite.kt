/*
 * Holds one tourist site's fixed record: descriptive text, optional visiting details, photos,
 * visual style, map placement, coordinates and status flags.
 */
package pe.daltelor.turismo.model

/**
 * Only the eight leading text and category fields must be supplied; every other field defaults to
 * null, an empty list, HIGHLANDS, 0.5f map values or false. As a data class, it compares equal
 * across all fields.
 */
data class TouristSite(
    val id: String,
    val name: String,
    val district: String,
    val category: SiteCategory,
    val eyebrow: String,
    val shortDescription: String,
    val description: String,
    val visitTip: String,
    val altitude: String? = null,
    val access: String? = null,
    val visitingHours: String? = null,
    val bestSeason: String? = null,
    val admission: String? = null,
    val heritageNote: String? = null,
    val activities: List<String> = emptyList(),
    val photos: List<SitePhoto> = emptyList(),
    val visualStyle: VisualStyle = VisualStyle.HIGHLANDS,
    val mapX: Float = 0.5f,
    val mapY: Float = 0.5f,
    val mapQuery: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val coordinatesExact: Boolean = false,
    val coordinateNote: String? = null,
    val isFeatured: Boolean = false,
    val verified: Boolean = false,
    val sourceLabel: String? = null,
    val serverId: String? = null
)
