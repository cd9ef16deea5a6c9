/*
 * Carries one attraction record as a single immutable value, with nullable fields for optional
 * details and non-null lists for activities and photos.
 */
package pe.daltelor.turismo.data

/**
 * As a data class, instances with equal fields are equal and share a hash code, and the list
 * fields compare element by element in order.
 */
data class RemoteAttraction(
    val id: String,
    val slug: String?,
    val name: String,
    val district: String,
    val category: String,
    val eyebrow: String?,
    val shortDescription: String?,
    val description: String,
    val visitTip: String?,
    val latitude: Double?,
    val longitude: Double?,
    val altitude: Int?,
    val access: String?,
    val openingHours: String?,
    val bestSeason: String?,
    val admission: String?,
    val heritageNote: String?,
    val activities: List<String>,
    val visualStyle: String?,
    val mapQuery: String?,
    val coordinatesExact: Boolean,
    val coordinateNote: String?,
    val featured: Boolean,
    val verified: Boolean,
    val sourceLabel: String?,
    val published: Boolean,
    val photos: List<RemotePhoto>
)
