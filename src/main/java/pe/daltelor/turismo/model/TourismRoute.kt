package pe.daltelor.turismo.model

/**
 * @property days días que cubre la ruta. Se deriva del stop con day máximo; sin paradas vale 1.
 */
data class TourismRoute(
    val id: String,
    val name: String,
    val type: TourismRouteType,
    val district: String? = null,
    val shortDescription: String,
    val description: String,
    val durationLabel: String? = null,
    val distanceKm: Double? = null,
    val difficulty: TourismRouteDifficulty,
    val transport: String? = null,
    val estimatedCost: String? = null,
    val recommendations: String? = null,
    val featured: Boolean = false,
    val stops: List<TourismRouteStop> = emptyList(),
) {
    /**
     * Takes the highest stop day, not a count of distinct days. Stop days 1, 1 and 3 give 3 even
     * with no day 2. A route without stops gives 1.
     */
    val days: Int get() = stops.maxOfOrNull { it.day } ?: 1

    /** Portada de la ruta: la primera foto disponible entre sus paradas. */
    val coverPhoto: RouteAttractionPhoto?
        get() = stops.firstNotNullOfOrNull { it.attraction.coverPhoto }
}
