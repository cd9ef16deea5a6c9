/*
 * Applies a light Material 3 color scheme, built from the brand palette, to the content passed to
 * DescubreGrauTheme.
 */
package pe.daltelor.turismo.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only these roles are set; lightColorScheme gives every other role, such as tertiary or error,
 * its own default.
 */
private val GrauColorScheme = lightColorScheme(
    primary = GrauGreen,
    onPrimary = Color.White,
    secondary = GrauGold,
    onSecondary = GrauInk,
    background = GrauCream,
    onBackground = GrauInk,
    surface = GrauSurface,
    onSurface = GrauInk,
)

@Composable
fun DescubreGrauTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = GrauColorScheme, content = content)
}
