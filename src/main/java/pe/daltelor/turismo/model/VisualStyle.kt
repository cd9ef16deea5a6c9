/*
 * Lists seven visual styles as plain constants with no attached data.
 */
package pe.daltelor.turismo.model

enum class VisualStyle {
    LAGOON,
    VICUNA,
    CHURCH,
    STONE_FOREST,
    HIGHLANDS,
    TOWN,
    BRIDGE
}
