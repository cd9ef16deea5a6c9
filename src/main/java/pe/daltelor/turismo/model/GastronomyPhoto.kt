package pe.daltelor.turismo.model

/** Foto de un plato o negocio gastronomico. */
data class GastronomyPhoto(
    val id: String,
    val url: String,
    val caption: String,
    val isCover: Boolean = false,
    val position: Int = 0
)
