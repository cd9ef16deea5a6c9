/*
 * Renders the explore list of tourist sites: a header, a search field, category chips, a nearby
 * panel, a result count and one card per site. The caller owns all state and list work; this
 * screen reads the values it is given and turns taps into callbacks. The one exception is the
 * location permission, which it requests through an activity-result launcher and then reports as
 * nearby mode, a location request or an unavailable location. NearbyPanel shows one block per
 * DeviceLocationState, ExploreChip draws each category filter and ExploreSiteCard draws each
 * result with its distance and favourite toggle.
 */
package pe.daltelor.turismo.ui.screens

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.TravelExplore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.DeviceLocationState
import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.ui.components.SiteMediaImage
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface
import pe.daltelor.turismo.ui.theme.GrauTerracotta
import pe.daltelor.turismo.ui.util.distanceLabel

/**
 * Stateless: the results arrive already filtered and ordered, and every change to search,
 * category or nearby mode is reported up. Only the permission request lives here.
 */
@Composable
fun ExploreScreen(
    results: List<TouristSite>,
    searchQuery: String,
    selectedCategory: SiteCategory?,
    nearbyMode: Boolean,
    locationState: DeviceLocationState,
    onSearchChange: (String) -> Unit,
    onCategorySelect: (SiteCategory?) -> Unit,
    onToggleNearby: (Boolean) -> Unit,
    onRequestLocation: () -> Unit,
    onOpenLocationSettings: () -> Unit,
    onOpenAppSettings: () -> Unit,
    onRefreshLocation: () -> Unit,
    onClearLocation: () -> Unit,
    onToggleFavorite: (String) -> Unit,
    onSiteClick: (String) -> Unit,
    distanceForSite: (TouristSite) -> Double?,
    isFavorite: (String) -> Boolean,
    onLocationUnavailable: () -> Unit,
    onClearFilters: () -> Unit
) {
    // Read during composition because the permission helper takes a Context, and LocalContext
    // cannot be read inside the click lambdas.
    val context = LocalContext.current
    // Nearby mode is only switched on once the permission is granted; a refusal leaves it off and
    // marks the location as unavailable.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val granted = result[Manifest.permission.ACCESS_FINE_LOCATION] == true || result[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        // Either grant is enough, so a user who allows only approximate location still turns
        // nearby mode on.
        if (granted) {
            // On a grant, nearby mode is turned on first and a location fetch is requested right
            // after, in that order.
            onToggleNearby(true)
            onRequestLocation()
        } else {
            // A refusal leaves nearby mode off, yet UNAVAILABLE still makes NearbyPanel show its
            // state block with the settings shortcuts.
            onLocationUnavailable()
        }
    }
    // Drives both the "Limpiar filtros" button and the empty-state text. Nearby mode counts as a
    // filter on its own, and a query of only spaces does not count, because isNotBlank is used.
    val hasFilters = searchQuery.isNotBlank() || selectedCategory != null || nearbyMode

    // The header, controls and results share one lazy list, so they scroll together; the 14 dp
    // spacing applies between every item, the fixed ones included.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(GrauCream),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The header is an ordinary list item, so it scrolls away rather than staying pinned.
        item {
            // The gradient comes before statusBarsPadding, so it fills the area under the status
            // bar while the text starts below it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(GrauGreen, Color(0xFF294F54))))
                    .statusBarsPadding()
                    .padding(horizontal = 22.dp, vertical = 24.dp)
            ) {
                Text("EXPLORA GRAU", color = GrauGold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(5.dp))
                Text("Atractivos turísticos", color = Color.White, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(8.dp))
                Text(
                    "Busca por nombre o distrito, filtra por categoría u ordena por cercanía.",
                    color = Color.White.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        item {
            Column(Modifier.padding(horizontal = 20.dp)) {
                // Controlled field: each keystroke goes straight to onSearchChange, and the field
                // shows only what the caller passes back as searchQuery.
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = onSearchChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Buscar lugar o distrito") },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    trailingIcon = {
                        if (searchQuery.isNotEmpty()) {
                            // The clear button appears for any non-empty text, even spaces only,
                            // and resets the query through the same callback.
                            IconButton(onClick = { onSearchChange("") }) {
                                Icon(Icons.Default.Close, contentDescription = "Borrar búsqueda")
                            }
                        }
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(18.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        focusedBorderColor = GrauGreen,
                        unfocusedBorderColor = Color.Transparent
                    )
                )
            }
        }

        item {
            // "Todas" clears the category; tapping a selected category again keeps it selected.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    // Selected exactly when no category is chosen; tapping it reports null to
                    // remove the category filter.
                    ExploreChip(label = "Todas", selected = selectedCategory == null, onClick = { onCategorySelect(null) })
                }
                // One chip per enum entry in declaration order, each labelled with the entry's own
                // label.
                items(SiteCategory.entries) { category ->
                    ExploreChip(label = category.label, selected = selectedCategory == category, onClick = { onCategorySelect(category) })
                }
            }
        }

        item {
            // Switching off only reports false; the permission helper runs just when enabling the
            // switch or pressing "Usar mi ubicación".
            NearbyPanel(
                nearbyMode = nearbyMode,
                locationState = locationState,
                onCheckedChange = { enabled ->
                    // Turning it on without a location permission asks for one first.
                    if (enabled) requestLocation(context, { onToggleNearby(true) }, permissionLauncher) else onToggleNearby(false)
                },
                onUseLocation = { requestLocation(context, onRequestLocation, permissionLauncher) },
                onOpenLocationSettings = onOpenLocationSettings,
                onOpenAppSettings = onOpenAppSettings,
                onRefreshLocation = onRefreshLocation,
                onClearLocation = onClearLocation,
                modifier = Modifier.padding(horizontal = 20.dp)
            )
        }

        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The singular form is used only for exactly one result: 0 gives "0 resultados"
                // and 1 gives "1 resultado".
                Text(
                    "${results.size} ${if (results.size == 1) "resultado" else "resultados"}",
                    modifier = Modifier.weight(1f),
                    color = GrauInk,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.ExtraBold
                )
                if (hasFilters) {
                    // Clearing is left to onClearFilters; this screen does not reset the query,
                    // category or nearby mode by itself.
                    TextButton(onClick = onClearFilters) {
                        Text("Limpiar filtros", color = GrauGreen, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        // The count row above still shows "0 resultados" alongside this card.
        if (results.isEmpty()) {
            item {
                Surface(
                    modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth(),
                    shape = RoundedCornerShape(26.dp),
                    color = Color.White
                ) {
                    Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.TravelExplore, contentDescription = null, tint = GrauGreen, modifier = Modifier.size(42.dp))
                        Spacer(Modifier.height(10.dp))
                        // With filters on, the empty list means nothing matches; without them,
                        // nothing has been published yet.
                        Text(
                            if (hasFilters) "No encontramos atractivos" else "Aún no hay atractivos publicados",
                            color = GrauInk,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.ExtraBold
                        )
                        Spacer(Modifier.height(5.dp))
                        Text(
                            if (hasFilters) "Prueba otra búsqueda o cambia la categoría." else "Aparecerán aquí en cuanto se sincronice el contenido.",
                            color = GrauMist,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        } else {
            // Keyed by site id, so items keep their identity and state when the caller's filtering
            // or distance order changes. distanceForSite and isFavorite are called again for each
            // visible card on every recomposition.
            items(results, key = { it.id }) { site ->
                ExploreSiteCard(
                    site = site,
                    distanceKm = distanceForSite(site),
                    favorite = isFavorite(site.id),
                    onToggleFavorite = { onToggleFavorite(site.id) },
                    onClick = { onSiteClick(site.id) },
                    modifier = Modifier.padding(horizontal = 20.dp)
                )
            }
        }
    }
}

/**
 * The label turns bold, and the chip fills green with white text, only while it is selected.
 */
@Composable
private fun ExploreChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium) },
        colors = FilterChipDefaults.filterChipColors(
            containerColor = Color.White,
            selectedContainerColor = GrauGreen,
            selectedLabelColor = Color.White
        )
    )
}

/**
 * Shows the nearby switch and, under it, a block that depends on the current DeviceLocationState;
 * every button in it only forwards its callback.
 */
@Composable
private fun NearbyPanel(
    nearbyMode: Boolean,
    locationState: DeviceLocationState,
    onCheckedChange: (Boolean) -> Unit,
    onUseLocation: () -> Unit,
    onOpenLocationSettings: () -> Unit,
    onOpenAppSettings: () -> Unit,
    onRefreshLocation: () -> Unit,
    onClearLocation: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), color = Color.White, shadowElevation = 1.dp) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(modifier = Modifier.size(44.dp), shape = CircleShape, color = GrauGreen) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(Icons.Default.MyLocation, contentDescription = null, tint = GrauGold, modifier = Modifier.size(22.dp))
                    }
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text("Cerca de mí", color = GrauInk, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
                    Text("Ordena los atractivos por distancia", color = GrauMist, style = MaterialTheme.typography.bodySmall)
                }
                // The position comes only from nearbyMode, so a tap reports the wanted value and
                // the switch moves only once the caller updates nearbyMode.
                Switch(
                    checked = nearbyMode,
                    onCheckedChange = onCheckedChange,
                    colors = SwitchDefaults.colors(checkedTrackColor = GrauGreen, checkedThumbColor = Color.White)
                )
            }
            // The state line shows while nearby mode is on, and also when the location failed so
            // the settings shortcuts stay reachable after a refusal.
            if (nearbyMode || locationState == DeviceLocationState.UNAVAILABLE) {
                Spacer(Modifier.height(12.dp))
                Surface(shape = RoundedCornerShape(16.dp), color = GrauSurface) {
                    Column(Modifier.fillMaxWidth().padding(12.dp)) {
                        // One branch per location state; each branch replaces the whole content of
                        // the inner surface.
                        when (locationState) {
                            // Only visible with nearby mode on and no fix yet; the button uses the
                            // same permission-aware path as the switch.
                            DeviceLocationState.IDLE -> {
                                Text("Aún no tenemos tu ubicación.", color = GrauInk, style = MaterialTheme.typography.bodyMedium)
                                TextButton(onClick = onUseLocation) {
                                    Text("Usar mi ubicación", color = GrauGreen, fontWeight = FontWeight.Bold)
                                }
                            }
                            // A small spinner runs while a fix is taken; this state offers no way
                            // to cancel.
                            DeviceLocationState.LOADING -> {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = GrauGreen, strokeWidth = 2.dp)
                                    Spacer(Modifier.width(10.dp))
                                    Text("Buscando tu ubicación…", color = GrauInk, style = MaterialTheme.typography.bodyMedium)
                                }
                            }
                            // Refreshing and forgetting go straight to the caller without passing
                            // through the permission helper.
                            DeviceLocationState.READY -> {
                                Text("Ubicación lista: ordenados del más cercano al más lejano.", color = GrauInk, style = MaterialTheme.typography.bodyMedium)
                                Row {
                                    TextButton(onClick = onRefreshLocation) {
                                        Text("Actualizar ubicación", color = GrauGreen, fontWeight = FontWeight.Bold)
                                    }
                                    TextButton(onClick = onClearLocation) {
                                        Text("Olvidar ubicación", color = GrauMist, fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                            // Also shown with nearby mode off after a refusal. The two buttons
                            // match the two causes named in the text: location turned off, or
                            // permission not granted.
                            DeviceLocationState.UNAVAILABLE -> {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(Icons.Default.LocationOff, contentDescription = null, tint = GrauTerracotta, modifier = Modifier.size(18.dp))
                                    Spacer(Modifier.width(8.dp))
                                    Text("No pudimos obtener tu ubicación", color = GrauInk, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                                }
                                Text(
                                    "Activa la ubicación del teléfono o permite el acceso a la app.",
                                    color = GrauMist,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Row {
                                    TextButton(onClick = onOpenLocationSettings) {
                                        Text("Activar ubicación", color = GrauGreen, fontWeight = FontWeight.Bold)
                                    }
                                    TextButton(onClick = onOpenAppSettings) {
                                        Text("Permisos de la app", color = GrauGreen, fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One result row holding the image, eyebrow, name, district with category, an optional distance
 * and a favourite toggle.
 */
@Composable
private fun ExploreSiteCard(
    site: TouristSite,
    distanceKm: Double?,
    favorite: Boolean,
    onToggleFavorite: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Clipping comes before clickable so the press ripple stays inside the rounded corners.
    Surface(
        modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(24.dp),
        color = Color.White,
        shadowElevation = 2.dp
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // A fixed 92 dp square clipped to rounded corners, so photos and the fallback art
            // share the same frame.
            SiteMediaImage(site = site, modifier = Modifier.size(92.dp).clip(RoundedCornerShape(18.dp)))
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text the space between the image and the heart, so long names
            // ellipsize instead of pushing the button off the card.
            Column(Modifier.weight(1f)) {
                // Every text line has a line limit with an ellipsis, and only the name gets two
                // lines, so cards keep a steady height.
                Text(site.eyebrow.uppercase(), color = GrauGold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(site.name, color = GrauInk, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text("${site.district} · ${site.category.label}", color = GrauMist, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The distance row appears only once a distance is known. Sites with only
                // referential coordinates get an approximate label.
                distanceKm?.let { km ->
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.NearMe, contentDescription = null, tint = GrauGreen, modifier = Modifier.size(14.dp))
                        Spacer(Modifier.width(4.dp))
                        // distanceLabel takes an "approximate" flag, so coordinatesExact is
                        // inverted here.
                        Text(distanceLabel(km, !site.coordinatesExact), color = GrauGreen, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                    }
                }
            }
            // A separate IconButton consumes its own tap, so toggling the favourite does not also
            // open the site.
            IconButton(onClick = onToggleFavorite) {
                // The description names the action a tap will perform, not the current state, and
                // flips along with the icon and tint.
                Icon(
                    if (favorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = if (favorite) "Quitar de favoritos" else "Guardar en favoritos",
                    tint = if (favorite) GrauTerracotta else GrauMist
                )
            }
        }
    }
}
