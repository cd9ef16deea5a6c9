/*
 * Renders a filterable list of tourism routes with a header, search field, type chips and one card
 * per route. RouteScreen keeps the search text and the selected route type as local state. It
 * recomputes the filtered list whenever those values or the incoming items change, then feeds the
 * result into a LazyColumn. Tapping a card passes the route id upward through onOpenItem, and the
 * refresh button calls onRefresh. The sync banner shows syncState together with the total number
 * of routes supplied.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.ContentSyncState
import pe.daltelor.turismo.model.TourismRoute
import pe.daltelor.turismo.model.TourismRouteType
import pe.daltelor.turismo.ui.components.RouteMediaImage
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface

/**
 * Stateless with respect to data: routes and sync status come from the caller, and only the query
 * and type filter live here, so both reset if this composable leaves the composition.
 */
@Composable
fun RouteScreen(
    items: List<TourismRoute>,
    syncState: ContentSyncState,
    onRefresh: () -> Unit,
    onOpenItem: (String) -> Unit
) {
    var query by remember { mutableStateOf("") }
    // A null value means no type filter; each chip below sets this to one type, or back to null
    // for the "Todas" chip.
    var selectedType by remember { mutableStateOf<TourismRouteType?>(null) }

    // Keyed on all three inputs so the filter runs again when the caller supplies a new list, not
    // only when the user types or picks a chip.
    val filtered = remember(query, items, selectedType) {
        // A route is kept only if it passes both the text test and the type test. For example, the
        // query "grau" with FULL_DAY selected keeps a FULL_DAY route whose district contains
        // "Grau". It drops a HALF_DAY route with the same district.
        items.filter { route ->
            val textMatch = query.isBlank() ||
                route.name.contains(query, ignoreCase = true) ||
                (route.district ?: "").contains(query, ignoreCase = true) ||
                route.shortDescription.contains(query, ignoreCase = true)
            // An exact enum comparison; routes of types without a chip (if any exist) only appear
            // while no type is selected.
            val typeMatch = selectedType == null || route.type == selectedType
            textMatch && typeMatch
        }
    }

    // The header, the search block, the empty state or cards, and the footer are separate lazy
    // items, so the 14dp spacing applies between each of them.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(GrauCream),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(GrauGreen, Color(0xFF234B3A))))
                    .padding(horizontal = 20.dp, vertical = 24.dp)
            ) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Surface(shape = CircleShape, color = GrauGold, modifier = Modifier.size(44.dp)) { HeaderBadgeIcon() }
                        Spacer(Modifier.width(12.dp))
                        // The weight lets the title column take the space left between the badge
                        // and the refresh button, so long titles wrap instead of pushing the
                        // button off screen.
                        Column(Modifier.weight(1f)) {
                            Text("Rutas de Grau", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black, color = Color.White)
                            Text(
                                "Circuitos para recorrer la provincia paso a paso",
                                style = MaterialTheme.typography.bodyMedium,
                                color = Color.White.copy(alpha = 0.72f)
                            )
                        }
                        IconButton(onClick = onRefresh) { RefreshButtonIcon() }
                    }
                    Spacer(Modifier.height(18.dp))
                    // Uses the unfiltered count, so the banner reports how many routes were loaded
                    // regardless of the current search.
                    RouteSyncBanner(syncState, items.size)
                }
            }
        }

        item {
            Column(Modifier.padding(horizontal = 18.dp)) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(18.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        focusedBorderColor = GrauGreen,
                        unfocusedBorderColor = GrauMist.copy(alpha = 0.25f)
                    ),
                    placeholder = { SearchPlaceholder() },
                    leadingIcon = { SearchLeadingIcon() }
                )
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The chips act as single selection: tapping an already selected chip sets the
                    // same value again and cannot clear it; only "Todas" returns to no filter.
                    FilterChip(selected = selectedType == null, onClick = { selectedType = null }, label = { AllChipLabel() })
                    FilterChip(selected = selectedType == TourismRouteType.HALF_DAY, onClick = { selectedType = TourismRouteType.HALF_DAY }, label = { HalfDayChipLabel() })
                    FilterChip(selected = selectedType == TourismRouteType.FULL_DAY, onClick = { selectedType = TourismRouteType.FULL_DAY }, label = { FullDayChipLabel() })
                    FilterChip(selected = selectedType == TourismRouteType.MULTI_DAY, onClick = { selectedType = TourismRouteType.MULTI_DAY }, label = { MultiDayChipLabel() })
                }
            }
        }

        // A single card stands in for the list when nothing matches. Its wording depends on
        // whether the caller supplied no routes at all or the filters removed every one.
        if (filtered.isEmpty()) {
            item {
                Surface(
                    modifier = Modifier.padding(horizontal = 18.dp).fillMaxWidth(),
                    shape = RoundedCornerShape(26.dp),
                    color = Color.White
                ) {
                    Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Route, contentDescription = null, tint = GrauGreen, modifier = Modifier.size(42.dp))
                        Spacer(Modifier.height(10.dp))
                        Text(
                            if (items.isEmpty()) "Aún no hay rutas publicadas" else "No encontramos rutas con esos filtros",
                            fontWeight = FontWeight.ExtraBold,
                            color = GrauInk,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Spacer(Modifier.height(5.dp))
                        Text(
                            if (items.isEmpty()) "Publícalas desde el panel administrador y aparecerán aquí automáticamente." else "Prueba otro tipo de recorrido o cambia la búsqueda.",
                            color = GrauMist,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        } else {
            // Route ids serve as stable item keys so scroll position and item state follow the
            // route across re-filtering; Compose lazy lists require these keys to be unique within
            // filtered.
            items(filtered, key = { it.id }) { route ->
                RouteCard(route = route, onClick = { onOpenItem(route.id) })
            }
        }

        // Emitted in both branches, so the list always ends with extra space after the last card
        // or the empty-state card.
        item { RouteListFooter() }
    }
}

/**
 * The whole card is clickable. The top half stacks the image, a darkening gradient, the badges and
 * the title. The bottom half shows the description and up to three stat tiles.
 */
@Composable
private fun RouteCard(route: TourismRoute, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(28.dp),
        color = Color.White,
        shadowElevation = 2.dp
    ) {
        Column {
            Box(Modifier.fillMaxWidth().height(185.dp), contentAlignment = Alignment.TopStart) {
                RouteMediaImage(route, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                // Declared after the image so it draws on top. It fades from transparent to 58%
                // black toward the bottom, keeping the white title readable over bright photos.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.58f)))))
                Row(
                    modifier = Modifier.padding(13.dp).align(Alignment.TopStart),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    RoutePill(route.type.label)
                    // A second pill appears only for featured routes; otherwise the row holds just
                    // the type label.
                    if (route.featured) RoutePill("Destacada")
                }
                Column(Modifier.padding(16.dp).align(Alignment.BottomStart)) {
                    Text(route.name, color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // When the district is null, the location row and its spacer are both skipped,
                    // so the title sits alone at the bottom.
                    route.district?.let {
                        Spacer(Modifier.height(4.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.LocationOn, contentDescription = null, tint = GrauGold, modifier = Modifier.size(16.dp))
                            Spacer(Modifier.width(4.dp))
                            Text(it, color = Color.White.copy(alpha = 0.88f), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }

            Column(Modifier.padding(16.dp)) {
                Text(route.shortDescription, style = MaterialTheme.typography.bodyMedium, color = GrauInk, maxLines = 3, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(13.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                    // The tiles share the row equally by weight. The duration falls back to the
                    // type label when there is no explicit label. The distance tile appears only
                    // when distanceKm is set, so the row holds either two or three tiles.
                    RouteStat(Icons.Default.AccessTime, route.durationLabel ?: route.type.label, Modifier.weight(1f))
                    route.distanceKm?.let { RouteStat(Icons.Default.Straighten, "${formatDistance(it)} km", Modifier.weight(1f)) }
                    RouteStat(Icons.Default.Route, "${route.stops.size} paradas", Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * A rounded, semi-transparent dark label meant to sit over the card image.
 */
@Composable private fun RoutePill(text: String) {
    Surface(shape = RoundedCornerShape(100.dp), color = Color.Black.copy(alpha = 0.38f)) {
        Text(text, modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), style = MaterialTheme.typography.labelSmall, color = Color.White, fontWeight = FontWeight.Bold)
    }
}

/**
 * The modifier parameter carries the caller's weight, and single-line ellipsis keeps a long value
 * from growing the tile's height.
 */
@Composable private fun RouteStat(icon: ImageVector, value: String, modifier: Modifier = Modifier) {
    Surface(modifier = modifier, shape = RoundedCornerShape(15.dp), color = GrauSurface) {
        Row(Modifier.padding(horizontal = 10.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = GrauGreen, modifier = Modifier.size(17.dp))
            Spacer(Modifier.width(6.dp))
            Text(value, style = MaterialTheme.typography.labelMedium, color = GrauInk, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * Maps the sync state to an icon and message; count is interpolated only in the ONLINE message.
 */
@Composable private fun RouteSyncBanner(state: ContentSyncState, count: Int) {
    // The else branch covers CACHED and LOCAL, which share the offline cloud icon. The label below
    // has no else, so it must name every state to compile.
    val icon = when (state) { ContentSyncState.ONLINE -> Icons.Default.CloudDone; ContentSyncState.SYNCING -> Icons.Default.Refresh; else -> Icons.Default.CloudOff }
    val label = when (state) { ContentSyncState.ONLINE -> "$count rutas desde el servidor"; ContentSyncState.SYNCING -> "Sincronizando rutas…"; ContentSyncState.CACHED -> "Rutas guardadas · sin conexión"; ContentSyncState.LOCAL -> "Conecta a Internet para cargar rutas" }
    Surface(shape = RoundedCornerShape(16.dp), color = Color.White.copy(alpha = 0.12f)) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = GrauGold, modifier = Modifier.size(17.dp))
            Spacer(Modifier.width(7.dp))
            Text(label, style = MaterialTheme.typography.labelMedium, color = Color.White)
        }
    }
}

/**
 * Whole numbers drop the decimals, so 12.0 becomes "12". Other values round to one decimal, so
 * 3.46 becomes "3.5", and the separator follows the default locale.
 */
private fun formatDistance(value: Double): String = if (value % 1.0 == 0.0) value.toInt().toString() else "%.1f".format(value)

/**
 * Centers the route icon inside the 44dp gold circle that the header gives it.
 */
@Composable private fun HeaderBadgeIcon() {
    Box(contentAlignment = Alignment.Center) { Icon(Icons.Default.Route, contentDescription = null, tint = GrauGreen) }
}

@Composable private fun RefreshButtonIcon() {
    Icon(Icons.Default.Refresh, contentDescription = "Actualizar", tint = Color.White)
}

@Composable private fun SearchPlaceholder() {
    Text("Buscar ruta o distrito")
}

@Composable private fun SearchLeadingIcon() {
    Icon(Icons.Default.Search, contentDescription = null)
}

@Composable private fun AllChipLabel() {
    Text("Todas")
}

@Composable private fun HalfDayChipLabel() {
    Text(TourismRouteType.HALF_DAY.label)
}

@Composable private fun FullDayChipLabel() {
    Text(TourismRouteType.FULL_DAY.label)
}

@Composable private fun MultiDayChipLabel() {
    Text(TourismRouteType.MULTI_DAY.label)
}

/**
 * This 10dp spacer adds to the LazyColumn's 14dp item spacing, leaving room below the last entry.
 */
@Composable private fun RouteListFooter() {
    Spacer(Modifier.height(10.dp))
}
