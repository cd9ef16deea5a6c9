package pe.daltelor.turismo.model

/** Foto de un alojamiento. */
data class AccommodationPhoto(
    val url: String,
    val caption: String,
    val isCover: Boolean = false,
    val position: Int = 0,
)
