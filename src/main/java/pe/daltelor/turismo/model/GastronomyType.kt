/*
 * Splits gastronomy entries into typical dishes and businesses, each with a Spanish label.
 */
package pe.daltelor.turismo.model

enum class GastronomyType(val label: String) {
    DISH("Plato típico"),
    RESTAURANT("Restaurante / negocio")
}
