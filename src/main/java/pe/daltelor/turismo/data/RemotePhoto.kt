package pe.daltelor.turismo.data

/** Foto de un atractivo obtenida del servidor. */
data class RemotePhoto(
    val id: String,
    val url: String,
    val caption: String?,
    val isCover: Boolean,
    val position: Int,
)
