/*
 * Describes one map tile to draw: its tile coordinates plus its screen position.
 */
package pe.daltelor.turismo.ui.components

internal data class VisibleTile(
    val z: Int,
    val x: Int,
    val y: Int,
    val rawX: Int,
    val screenX: Float,
    val screenY: Float
) {
    /**
     * Built from zoom, x and y only, so rawX and screen position never change it.
     */
    val key: String
        get() = "$z/$x/$y"
}
