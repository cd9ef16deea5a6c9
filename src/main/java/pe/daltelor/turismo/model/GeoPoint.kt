package pe.daltelor.turismo.model

/** Coordenada con precision opcional en metros. */
data class GeoPoint(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float? = null
)
