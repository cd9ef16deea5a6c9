package pe.daltelor.turismo.model

/**
 * Una parada del itinerario, ubicada por su [day] y su [position].
 *
 * @property stayMinutes tiempo sugerido en sitio, si se conoce.
 * @property notes      notas de la parada.
 */
data class TourismRouteStop(
    val id: String,
    val attractionId: String,
    val day: Int,
    val position: Int,
    val stayMinutes: Int? = null,
    val notes: String? = null,
    val attraction: RouteAttraction,
)
