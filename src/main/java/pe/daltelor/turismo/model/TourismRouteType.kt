package pe.daltelor.turismo.model

/** Alcance de la ruta. */
enum class TourismRouteType(val label: String) {
    /**
     * Set on its own; nothing here ties MULTI_DAY to days above 1.
     */
    HALF_DAY("Medio día"),
    FULL_DAY("Día completo"),
    MULTI_DAY("Varios días"),
}
