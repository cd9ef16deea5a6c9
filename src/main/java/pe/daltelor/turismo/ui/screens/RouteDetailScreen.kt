/*
 * Renders the detail page for one tourism route as a LazyColumn with two items: a photo header and
 * a body that holds everything else. A null route short-circuits to a centered message instead.
 * Tapping a stop calls onOpenSite with that attraction's siteId. Share and the maps button pass
 * the screen's Context to the shared util functions. Private helpers draw the tiles, cards and
 * stop rows, and format stay durations and distances.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material.icons.filled.Terrain
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.TourismRoute
import pe.daltelor.turismo.model.TourismRouteStop
import pe.daltelor.turismo.ui.components.RouteMediaImage
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface
import pe.daltelor.turismo.ui.util.openTourismRouteInMaps
import pe.daltelor.turismo.ui.util.shareTourismRoute

@Composable
fun RouteDetailScreen(route: TourismRoute?, onBack: () -> Unit, onOpenSite: (String) -> Unit) {
    // With no route, only the message is drawn, so the header and its back button appear only for
    // a non-null route.
    if (route == null) {
        Box(Modifier.fillMaxSize().background(GrauCream), contentAlignment = Alignment.Center) {
            Text("Ruta no disponible", color = GrauInk, fontWeight = FontWeight.Bold)
        }
        return
    }

    // Read here in composable scope so the plain onClick lambdas below can capture it; those
    // lambdas cannot read LocalContext themselves.
    val context = LocalContext.current
    // The whole body is one item, so stops are composed together rather than lazily one by one.
    LazyColumn(Modifier.fillMaxSize().background(GrauCream)) {
        item {
            // Children are stacked in declaration order: image first, then the gradient over it,
            // then the buttons and title on top, so reordering them would hide the text under the
            // photo.
            Box(Modifier.fillMaxWidth().height(325.dp), contentAlignment = Alignment.TopStart) {
                RouteMediaImage(route, Modifier.fillMaxSize(), ContentScale.Crop)
                // 12% black at the top sits under the round buttons, the middle stays clear, and
                // 72% black at the bottom keeps the white title readable on any photo.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = .12f), Color.Transparent, Color.Black.copy(alpha = .72f)))))
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 18.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    RouteRoundButton(Icons.Default.ArrowBack, "Volver", onBack)
                    RouteRoundButton(Icons.Default.Share, "Compartir") { shareTourismRoute(context, route) }
                }
                // Pinned to the bottom-left of the fixed 325dp box, so a long name grows upward
                // over the image rather than stretching the header.
                Column(Modifier.align(Alignment.BottomStart).padding(20.dp)) {
                    Surface(shape = RoundedCornerShape(100.dp), color = GrauGold) {
                        Text(route.type.label, Modifier.padding(horizontal = 11.dp, vertical = 6.dp), color = GrauGreen, fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelSmall)
                    }
                    Spacer(Modifier.height(10.dp))
                    Text(route.name, color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineLarge)
                    Spacer(Modifier.height(5.dp))
                    // Clipped to two lines here; the full text appears below under "Sobre la
                    // ruta".
                    Text(route.shortDescription, color = Color.White.copy(alpha = .88f), maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }

        item {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 22.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                    // When durationLabel is null the tile shows the route type label instead. The
                    // distance tile is added only for a non-null distanceKm, so the row holds two
                    // or three tiles that split the width equally through weight(1f).
                    RouteMetric(Icons.Default.AccessTime, "Duración", route.durationLabel ?: route.type.label, Modifier.weight(1f))
                    route.distanceKm?.let { distance ->
                        RouteMetric(Icons.Default.Straighten, "Distancia", "${formatRouteDistance(distance)} km", Modifier.weight(1f))
                    }
                    RouteMetric(Icons.Default.Terrain, "Nivel", route.difficulty.label, Modifier.weight(1f))
                }

                Spacer(Modifier.height(16.dp))
                // The whole green bar is the tap target and hands the route to the maps helper
                // with the captured context.
                Surface(onClick = { openTourismRouteInMaps(context, route) }, shape = RoundedCornerShape(19.dp), color = GrauGreen) {
                    Row(Modifier.padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Navigation, null, tint = GrauGold, modifier = Modifier.size(21.dp))
                        Spacer(Modifier.width(10.dp))
                        Text("Abrir recorrido en Google Maps", color = Color.White, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                        Icon(Icons.Default.KeyboardArrowRight, null, tint = GrauGold, modifier = Modifier.size(24.dp))
                    }
                }

                Spacer(Modifier.height(24.dp))
                Text("Sobre la ruta", color = GrauInk, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(8.dp))
                Text(route.description, color = GrauMist, style = MaterialTheme.typography.bodyLarge)

                // The row is drawn only when at least one value exists; a lone card then takes the
                // full width because it is the only weighted child.
                if (route.transport != null || route.estimatedCost != null) {
                    Spacer(Modifier.height(22.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        route.transport?.let { transport ->
                            RouteInfoCard(Icons.Default.DirectionsCar, "Transporte", transport, Modifier.weight(1f))
                        }
                        route.estimatedCost?.let { cost ->
                            RouteInfoCard(Icons.Default.Payments, "Costo estimado", cost, Modifier.weight(1f))
                        }
                    }
                }

                Spacer(Modifier.height(26.dp))
                Text("Itinerario", color = GrauInk, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                // The stop count covers all stops across all days. Only exactly 1 takes the
                // singular, so 0 or 3 read "días".
                Text("${route.stops.size} paradas · ${route.days} ${if (route.days == 1) "día" else "días"}", color = GrauMist, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(14.dp))

                // groupBy keeps each day's stops in list order, and toSortedMap then orders the
                // days ascending whatever their order in the list. A day with no stops gets no
                // section; stops on days 1 and 3 give exactly two cards.
                route.stops.groupBy { it.day }.toSortedMap().forEach { (day, stops) ->
                    DaySection(day, stops, onOpenSite)
                    Spacer(Modifier.height(16.dp))
                }

                // Null or whitespace-only recommendations skip the whole "Antes de salir" block,
                // heading included.
                route.recommendations?.takeIf { it.isNotBlank() }?.let { recommendations ->
                    Spacer(Modifier.height(6.dp))
                    Text("Antes de salir", color = GrauInk, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                    Spacer(Modifier.height(10.dp))
                    Surface(shape = RoundedCornerShape(22.dp), color = GrauSurface) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.Top) {
                            Icon(Icons.Default.Flag, null, tint = GrauGreen)
                            Spacer(Modifier.width(10.dp))
                            Text(recommendations, color = GrauInk, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
                // Trailing space so the last card is not flush with the bottom edge when fully
                // scrolled.
                Spacer(Modifier.height(30.dp))
            }
        }
    }
}

/**
 * Draws one day card: a "DÍA n" pill, then the day's stops with a short gold connector between
 * consecutive rows.
 */
@Composable
private fun DaySection(day: Int, stops: List<TourismRouteStop>, onOpenSite: (String) -> Unit) {
    Surface(shape = RoundedCornerShape(24.dp), color = Color.White) {
        Column(Modifier.padding(16.dp)) {
            Surface(shape = RoundedCornerShape(100.dp), color = GrauGreen) {
                Text("DÍA $day", Modifier.padding(horizontal = 11.dp, vertical = 6.dp), color = GrauGold, fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelSmall)
            }
            Spacer(Modifier.height(14.dp))
            stops.forEachIndexed { index, stop ->
                RouteStopRow(index + 1, stop) { onOpenSite(stop.attraction.siteId) }
                // The connector is skipped after the last stop. Its 18dp start inset plus half its
                // 2dp width puts its center at 19dp, the center of the 38dp number circle above
                // it.
                if (index != stops.lastIndex) Box(Modifier.padding(start = 18.dp).width(2.dp).height(18.dp).background(GrauGold.copy(alpha = .5f)))
            }
        }
    }
}

/**
 * The entire row is clickable, not just the name, and the caller decides what the click opens.
 */
@Composable
private fun RouteStopRow(number: Int, stop: TourismRouteStop, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.Top) {
        Surface(Modifier.size(38.dp), shape = CircleShape, color = GrauGold) {
            Box(contentAlignment = Alignment.Center) {
                Text(number.toString(), color = GrauGreen, fontWeight = FontWeight.Black)
            }
        }
        Spacer(Modifier.width(11.dp))
        Column(Modifier.weight(1f)) {
            Text(stop.attraction.name, color = GrauInk, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(2.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.LocationOn, null, tint = GrauGreen, modifier = Modifier.size(15.dp))
                Spacer(Modifier.width(4.dp))
                Text(stop.attraction.district, color = GrauMist, style = MaterialTheme.typography.bodySmall)
                // The stay part appears only when stayMinutes is set, after the district on the
                // same line.
                stop.stayMinutes?.let { minutes ->
                    Spacer(Modifier.width(8.dp))
                    Text("• ${stayLabel(minutes)}", color = GrauMist, style = MaterialTheme.typography.bodySmall)
                }
            }
            // Blank notes are treated like null so no empty gap is added under the row.
            stop.notes?.takeIf { it.isNotBlank() }?.let { notes ->
                Spacer(Modifier.height(6.dp))
                Text(notes, color = GrauInk.copy(alpha = .78f), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * A compact tile used for duration, distance and level; the value is capped at two lines so tiles
 * in one row stay similar in height.
 */
@Composable
private fun RouteMetric(icon: ImageVector, label: String, value: String, modifier: Modifier = Modifier) {
    Surface(modifier, shape = RoundedCornerShape(18.dp), color = GrauSurface) {
        Column(Modifier.padding(12.dp)) {
            Icon(icon, null, tint = GrauGreen, modifier = Modifier.size(19.dp))
            Spacer(Modifier.height(7.dp))
            Text(label, color = GrauMist, style = MaterialTheme.typography.labelSmall)
            Text(value, color = GrauInk, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Unlike RouteMetric, the value has no line limit, so long transport or cost text makes the card
 * taller.
 */
@Composable
private fun RouteInfoCard(icon: ImageVector, label: String, value: String, modifier: Modifier = Modifier) {
    Surface(modifier, shape = RoundedCornerShape(20.dp), color = Color.White) {
        Column(Modifier.padding(15.dp)) {
            Icon(icon, null, tint = GrauGreen, modifier = Modifier.size(21.dp))
            Spacer(Modifier.height(8.dp))
            Text(label, color = GrauMist, style = MaterialTheme.typography.labelSmall)
            Text(value, color = GrauInk, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * The label is passed as the icon's content description, which is what screen readers announce for
 * the button.
 */
@Composable
private fun RouteRoundButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    Surface(onClick = onClick, modifier = Modifier.size(44.dp), shape = CircleShape, color = Color.Black.copy(alpha = .38f)) {
        Box(contentAlignment = Alignment.Center) {
            Icon(icon, label, tint = Color.White, modifier = Modifier.size(21.dp))
        }
    }
}

/**
 * Splits minutes with integer division and remainder: 90 gives "1h 30min", 120 gives "2h", 45
 * gives "45min" and 0 gives "0min". A negative input never has hours above zero, so it falls
 * through to the raw minutes.
 */
private fun stayLabel(minutes: Int): String {
    val hours = minutes / 60
    val rest = minutes % 60
    return when {
        hours > 0 && rest > 0 -> "${hours}h ${rest}min"
        hours > 0 -> "${hours}h"
        else -> "${minutes}min"
    }
}

/**
 * Whole values drop the decimal, so 12.0 gives "12". Others are rounded to one decimal, so 12.34
 * gives "12.3" and 12.96 gives "13.0". The separator follows the default locale, so it may print
 * as a comma.
 */
private fun formatRouteDistance(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else "%.1f".format(value)
