/*
 * Holds ready-made Compose content lambdas for the services screen: search field parts, list
 * section headers, service and emergency icons, the "24 h" badge, the empty-state icon and refresh
 * button content. Each lambda lives in a `val` of a Kotlin `object`, so it is created once and
 * callers pass the same instance every time. The ones typed with a `LazyItemScope` receiver fit
 * lazy-list item slots. The rest fit plain `@Composable () -> Unit` slots. Colors come from the
 * `GrauGreen`, `GrauInk` and `GrauMist` theme values.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist

/**
 * Because this is an `object`, all of these lambdas are built when the object is first
 * initialized.
 */
object ComposableSingletonsServicesScreen {

internal val searchPlaceholder: @Composable () -> Unit = { Text("Buscar servicio, distrito o dirección") }

/**
 * A null content description leaves the icon without its own spoken label.
 */
internal val searchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }

/**
 * Drawn at 16.dp, smaller than the default icon size, to fit a chip.
 */
internal val locationChipIcon: @Composable () -> Unit = { Icon(Icons.Default.MyLocation, null, Modifier.size(16.dp)) }

/**
 * Title and subtitle are stacked with a 4.dp gap and indented 20.dp on each side to line up with
 * the services header.
 */
internal val emergencySectionHeader: @Composable LazyItemScope.() -> Unit = { Column(modifier = Modifier.padding(horizontal = 20.dp)) { Text(text = "Atención prioritaria", color = GrauInk, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge); Spacer(modifier = Modifier.height(4.dp)); Text(text = "Contactos marcados como emergencia por el administrador.", color = GrauMist, style = MaterialTheme.typography.bodySmall) } }

/**
 * Uses the same 20.dp horizontal inset and titleLarge Black style as the emergency header, so both
 * section titles match.
 */
internal val servicesSectionHeader: @Composable LazyItemScope.() -> Unit = { Text(text = "Servicios disponibles", modifier = Modifier.padding(horizontal = 20.dp, vertical = 2.dp), color = GrauInk, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge) }

/**
 * Adds 10.dp of blank space as its own lazy-list item.
 */
internal val listBottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(10.dp)) }

internal val headerBadge: @Composable () -> Unit = { Box(contentAlignment = Alignment.Center) { Icon(Icons.Default.Info, null, tint = GrauGreen) } }

/**
 * This icon stands alone, so it carries "Actualizar" as its description. In refreshButtonContent
 * the visible text gives the label, so that icon passes null.
 */
internal val refreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Actualizar", tint = Color.White) }

/**
 * Both service icons are 21.dp so the emergency and regular versions take the same space; only the
 * glyph and tint differ.
 */
internal val emergencyServiceIcon: @Composable () -> Unit = { Box(contentAlignment = Alignment.Center) { Icon(Icons.Default.Warning, null, Modifier.size(21.dp), Color.White) } }

internal val serviceIcon: @Composable () -> Unit = { Box(contentAlignment = Alignment.Center) { Icon(Icons.Default.Info, null, Modifier.size(21.dp), GrauGreen) } }

internal val allDayBadge: @Composable () -> Unit = { Text(text = "24 h", modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp), color = GrauGreen, fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelSmall) }

internal val emptyStateIcon: @Composable () -> Unit = { Box(contentAlignment = Alignment.Center) { Icon(Icons.Default.Info, null, Modifier.size(30.dp), GrauGreen) } }

/**
 * Centers the icon and text vertically in the row, with a 7.dp gap between them.
 */
internal val refreshButtonContent: @Composable () -> Unit = { Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Default.Refresh, null, Modifier.size(18.dp), Color.White); Spacer(modifier = Modifier.size(7.dp)); Text(text = "Actualizar", color = Color.White, fontWeight = FontWeight.Bold) } }
}
