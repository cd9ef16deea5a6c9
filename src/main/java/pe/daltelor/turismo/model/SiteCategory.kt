/*
 * Fixed set of site categories, each carrying a Spanish display label.
 */
package pe.daltelor.turismo.model

enum class SiteCategory(val label: String) {
    NATURE("Naturaleza"),
    CULTURE("Cultura"),
    ARCHAEOLOGY("Arqueología"),
    GASTRONOMY("Gastronomía")
}
