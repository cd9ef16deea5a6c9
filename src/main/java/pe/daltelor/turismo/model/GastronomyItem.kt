/*
 * Holds a dish or food business with its optional contact, hours, price and location details, plus
 * its photos.
 */
package pe.daltelor.turismo.model

/** Plato tipico o negocio gastronomico. */
data class GastronomyItem(
    val id: String,
    val name: String,
    val type: GastronomyType,
    val district: String,
    val shortDescription: String,
    val description: String,
    val address: String? = null,
    val phone: String? = null,
    val whatsapp: String? = null,
    val openingHours: String? = null,
    val priceRange: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val mapQuery: String? = null,
    val featured: Boolean = false,
    val photos: List<GastronomyPhoto> = emptyList()
) {
    /**
     * The first photo flagged isCover wins, otherwise the first photo, and null when the list is
     * empty.
     */
    val coverPhoto: GastronomyPhoto?
        get() = photos.firstOrNull { it.isCover } ?: photos.firstOrNull()
}
