/*
 * One event photo; isCover and position default to false and 0.
 */
package pe.daltelor.turismo.model

data class TourismEventPhoto(
    val id: String,
    val url: String,
    val caption: String,
    val isCover: Boolean = false,
    val position: Int = 0,
)
