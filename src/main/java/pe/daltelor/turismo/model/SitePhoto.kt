/*
 * Photo of a site with caption, credit and a reference flag.
 */
package pe.daltelor.turismo.model

data class SitePhoto(
    val url: String,
    val caption: String,
    val credit: String,
    val isReference: Boolean = false
)
