package pe.daltelor.turismo.model

/** Dificultad declarada de la ruta. */
enum class TourismRouteDifficulty(val label: String) {
    /**
     * label is the Spanish display text, kept apart from the constant name.
     */
    EASY("Fácil"),
    MODERATE("Moderada"),
    DEMANDING("Exigente"),
}
