package pe.daltelor.turismo.model

/** Hotel, hostal u hospedaje de la provincia. */
data class Accommodation(
    val id: String,
    val name: String,
    val type: AccommodationType,
    val district: String,
    val shortDescription: String,
    val description: String,
    val address: String,
    val priceRange: String? = null,
    val checkInOut: String? = null,
    val services: List<String> = emptyList(),
    val phone: String? = null,
    val whatsapp: String? = null,
    val featured: Boolean = false,
    val photos: List<AccommodationPhoto> = emptyList(),
    val latitude: Double? = null,
    val longitude: Double? = null,
    val mapQuery: String? = null,
)
