package pe.daltelor.turismo.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import pe.daltelor.turismo.model.DeviceLocationState
import pe.daltelor.turismo.model.GeoPoint
import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.ui.components.InteractiveMapView
import pe.daltelor.turismo.ui.components.SiteMediaImage
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauOrange
import pe.daltelor.turismo.ui.theme.GrauSurface
import pe.daltelor.turismo.ui.theme.GrauTerracotta
import pe.daltelor.turismo.ui.util.distanceLabel
import pe.daltelor.turismo.ui.util.openSiteInMaps

// Map screen: keeps the selected site, category and radius filters, and the location
// permission launcher, then lists the sites with coordinates that pass the filters.
@Composable
fun MapScreen(
    sites: List<TouristSite>,
    userLocation: GeoPoint?,
    locationState: DeviceLocationState,
    distanceForSite: (TouristSite) -> Double?,
    onRefreshLocation: () -> Unit,
    onLocationUnavailable: () -> Unit,
    onOpenSite: (String) -> Unit,
) {
    val context = LocalContext.current
    // rememberSaveable runs this only once, so later changes to sites do not reset it. Prefers a
    // featured site, then the first site, and is null for an empty list.
    val selectedSiteIdState = rememberSaveable { mutableStateOf(sites.firstOrNull { it.isFeatured }?.id ?: sites.firstOrNull()?.id) }
    var selectedSiteId by selectedSiteIdState
    // The category is saved by its enum name so it survives state restoration. It is resolved back
    // to an entry further down, and an unknown name yields no category.
    val selectedCategoryNameState = rememberSaveable { mutableStateOf<String?>(null) }
    val selectedCategoryName by selectedCategoryNameState
    val radiusKmState = rememberSaveable { mutableStateOf<Int?>(null) }
    val radiusKm by radiusKmState
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val granted = result[Manifest.permission.ACCESS_FINE_LOCATION] == true || result[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        if (granted) onRefreshLocation() else onLocationUnavailable()
    }

    val filteredSites = sites.filter { site ->
        val categoryMatch = selectedCategoryName == null || site.category.name == selectedCategoryName
        // Radius applies only when a radius is chosen and the user location is known. A site with
        // no distance counts as infinitely far, so it is dropped whenever a radius is set. With a
        // 5 km radius, 3.2 km passes and 5.0 km passes.
        val radiusMatch = radiusKm == null || userLocation == null || (distanceForSite(site) ?: Double.MAX_VALUE) <= radiusKm!!.toDouble()
        // Sites without both coordinates are never listed or passed to the map.
        categoryMatch && radiusMatch && site.latitude != null && site.longitude != null
    }

    // List keys compare by contents, so this reruns only when the visible sites or the selection
    // change. It moves the selection to the first visible site, or clears it when nothing passes
    // the filters.
    LaunchedEffect(filteredSites, selectedSiteId) {
        if (selectedSiteId == null || filteredSites.none { it.id == selectedSiteId }) {
            selectedSiteId = filteredSites.firstOrNull()?.id
        }
    }

    // This can be null for one frame after a filter hides the selected site, until the effect
    // above picks another.
    val selectedSite = filteredSites.firstOrNull { it.id == selectedSiteId }
    val selectedCategory = selectedCategoryName?.let { name -> SiteCategory.entries.firstOrNull { it.name == name } }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(GrauCream),
        contentPadding = PaddingValues(bottom = 20.dp),
    ) {
        mapScreenItems(
            userLocation = userLocation,
            selectedSite = selectedSite,
            context = context,
            onRefreshLocation = onRefreshLocation,
            permissionLauncher = permissionLauncher,
            locationState = locationState,
            visibleSites = filteredSites,
            activeCategory = selectedCategory,
            categoryName = selectedCategoryNameState,
            radiusKm = radiusKmState,
            selectedId = selectedSiteIdState,
            distanceForSite = distanceForSite,
            onOpenSite = onOpenSite,
        )
    }
}

// Refreshes the location when either location permission is held, otherwise asks for both.
internal fun requestLocation(
    context: Context,
    onRefreshLocation: () -> Unit,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    // Asks for both permissions so the user may grant only approximate location.
    if (hasPermission) onRefreshLocation() else permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
}

// Content of the map screen's list: header, category filters, location notice,
// map sheet, selected site and the horizontal row of visible sites.
private fun LazyListScope.mapScreenItems(
    userLocation: GeoPoint?,
    selectedSite: TouristSite?,
    context: Context,
    onRefreshLocation: () -> Unit,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    locationState: DeviceLocationState,
    visibleSites: List<TouristSite>,
    activeCategory: SiteCategory?,
    categoryName: MutableState<String?>,
    radiusKm: MutableState<Int?>,
    selectedId: MutableState<String?>,
    distanceForSite: (TouristSite) -> Double?,
    onOpenSite: (String) -> Unit
) {
    item {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(GrauGreen)
                .statusBarsPadding()
                .padding(horizontal = 20.dp, vertical = 18.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the title column only the width left over, so long text cannot push
            // the 48 dp button off screen.
            Column(Modifier.weight(1f)) {
                Text("MAPA PRO", color = GrauGold, fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(5.dp))
                Text("Explora Grau en el mapa", color = Color.White, style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(4.dp))
                Text("Mapa real · GPS · filtros · rutas", color = Color.White.copy(alpha = 0.72f), style = MaterialTheme.typography.bodySmall)
            }
            // This button and the location notice both go through requestLocation, so permission
            // handling stays in one path.
            Surface(
                onClick = { requestLocation(context, onRefreshLocation, permissionLauncher) },
                modifier = Modifier.size(48.dp),
                shape = CircleShape,
                color = if (userLocation != null) GrauGold else Color.White.copy(alpha = .12f)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // While a location request is in progress the spinner replaces the icon. Both
                    // use the same colour rule: green on the gold button once a location is known,
                    // otherwise white on the translucent button.
                    if (locationState == DeviceLocationState.LOADING) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(21.dp),
                            color = if (userLocation != null) GrauGreen else Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Icon(
                            Icons.Default.MyLocation,
                            contentDescription = "Mi ubicación",
                            modifier = Modifier.size(22.dp),
                            tint = if (userLocation != null) GrauGreen else Color.White
                        )
                    }
                }
            }
        }
    }

    // The header gets the same location callbacks, so choosing a radius there can also start a
    // location request.
    item {
        MapFiltersItem(
            visibleSites,
            activeCategory,
            categoryName,
            userLocation,
            radiusKm,
            context,
            onRefreshLocation,
            permissionLauncher
        )
    }

    // A radius filter without a known location: ask for it.
    if (radiusKm.value != null && userLocation == null) {
        item {
            // The callback is remembered against its three inputs, so a new lambda is built only
            // when one of them changes, not on every recomposition.
            LocationNotice(onRequestLocation = remember(context, onRefreshLocation, permissionLauncher) { { requestLocation(context, onRefreshLocation, permissionLauncher) } })
        }
    }

    item {
        // A fixed height is needed because items in a lazy list get no upper height bound, so a
        // child that fills its parent would have no size to fill.
        Surface(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .fillMaxWidth()
                .height(405.dp),
            shape = RoundedCornerShape(28.dp),
            color = Color(0xFFE8EAE1),
            shadowElevation = 2.dp
        ) {
            MapArea(
                visibleSites = visibleSites,
                activeCategory = activeCategory,
                userLocation = userLocation,
                selectedId = selectedId,
                radiusKm = radiusKm
            )
        }
    }

    item {
        Text(
            "Sitios cercanos",
            style = MaterialTheme.typography.titleLarge,
            color = Color(0xFF173A2B),
            fontWeight = FontWeight.Black,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)
        )
    }

    // The detail card is only added when a site is selected. With no selection the heading is
    // followed directly by the hint and the row.
    selectedSite?.let { site ->
        item {
            SelectedSiteItem(site, distanceForSite, context, onOpenSite)
        }
    }

    item {
        Text(
            "Toca la presentación o entra al detalle completo",
            style = MaterialTheme.typography.bodySmall,
            color = Color(0xFF6E7472),
            modifier = Modifier.padding(horizontal = 20.dp)
        )
    }

    item {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Items are keyed by site id so each card keeps its state when the filter changes the
            // list. Ids must be unique within visibleSites, because LazyRow throws on a duplicate
            // key.
            items(visibleSites, key = { it.id }) { site ->
                val distance = distanceForSite(site)
                // Tapping a card toggles the selection. Tapping the already selected site clears
                // selectedId, and tapping any other site replaces it, so at most one site is
                // selected.
                Surface(
                    onClick = {
                        selectedId.value = if (selectedId.value == site.id) null else site.id
                    },
                    shape = RoundedCornerShape(24.dp),
                    color = Color.White,
                    tonalElevation = 0.dp,
                    shadowElevation = 2.dp,
                    // The selected site's card is outlined in green.
                    border = if (selectedId.value == site.id) BorderStroke(2.dp, GrauGreen) else null
                ) {
                    // The fixed 238 dp width, together with the two-line cap on the name, keeps
                    // the cards in the row a uniform size.
                    Column(
                        modifier = Modifier
                            .width(238.dp)
                            .padding(12.dp)
                    ) {
                        SiteMediaImage(site, Modifier.fillMaxWidth().height(116.dp))
                        Spacer(Modifier.height(10.dp))
                        Text(site.category.label.uppercase(), color = site.category.accentColor, fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelSmall)
                        Spacer(Modifier.height(3.dp))
                        Text(site.name, color = Color(0xFF21772D), fontWeight = FontWeight.Black, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Spacer(Modifier.height(10.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Place, null, tint = GrauGreen, modifier = Modifier.size(16.dp))
                            Spacer(Modifier.width(5.dp))
                            // Distance wins when known, and the label is told whether the site's
                            // coordinates are inexact; a null distance falls back to the district.
                            Text(distance?.let { distanceLabel(it, !site.coordinatesExact) } ?: site.district, color = Color(0xFF253832), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun LazyItemScope.MapFiltersItem(
    visibleSites: List<TouristSite>,
    activeCategory: SiteCategory?,
    categoryName: MutableState<String?>,
    userLocation: GeoPoint?,
    radiusKm: MutableState<Int?>,
    context: Context,
    onRefreshLocation: () -> Unit,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>
) {
    Column(Modifier.padding(top = 14.dp)) {
        MapFilterHeader(visibleSites.size, activeCategory, radiusKm.value)
        CategoryFilters(categoryName.value) {
            // The selected category is kept by its name, not the enum value, and a null pick
            // stores null.
            categoryName.value = it?.name
        }
        // The radius chips are told whether a position is known before any radius is applied.
        RadiusFilters(radiusKm.value, userLocation != null) { radius ->
            radiusKm.value = radius
            // A radius filter needs the user's position; ask for it if it is still unknown.
            if (radius != null && userLocation == null) {
                requestLocation(context, onRefreshLocation, permissionLauncher)
            }
        }
    }
}

@Composable
private fun MapArea(
    visibleSites: List<TouristSite>,
    activeCategory: SiteCategory?,
    userLocation: GeoPoint?,
    selectedId: MutableState<String?>,
    radiusKm: MutableState<Int?>
) {
    // With no site left after filtering, the map is swapped for an empty state that gets the
    // radius and category, since either filter may have emptied the list.
    if (visibleSites.isEmpty()) {
        EmptyMapState(radiusKm.value, activeCategory)
    } else {
        InteractiveMapView(
            visibleSites,
            selectedId.value,
            userLocation,
            radiusKm.value,
            Modifier.fillMaxSize()
        ) {
            // A tap on the map replaces the selection id that the screen reads.
            selectedId.value = it
        }
    }
}

@Composable
private fun LazyItemScope.SelectedSiteItem(
    site: TouristSite,
    distanceForSite: (TouristSite) -> Double?,
    context: Context,
    onOpenSite: (String) -> Unit
) {
    // The distance is recomputed for this site on each composition and may be null.
    SelectedSiteCard(
        site = site,
        distanceKm = distanceForSite(site),
        onDirections = { openSiteInMaps(context, site) },
        onOpenSite = { onOpenSite(site.id) }
    )
}

@Composable
private fun MapFilterHeader(visibleCount: Int, category: SiteCategory?, radiusKm: Int?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            modifier = Modifier.size(38.dp),
            shape = CircleShape,
            color = GrauSurface
        ) {
        }
        Spacer(Modifier.width(10.dp))
        // The weight makes the text column take the row width left after the circle and spacer.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Filtra tu recorrido",
                color = GrauInk,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = buildString {
                    // Optional parts are appended only when present. For example, 12 places with a
                    // 5 km radius and no category gives "12 lugares · 5 km".
                    append("$visibleCount lugares")
                    category?.let { append(" · ${it.label}") }
                    radiusKm?.let { append(" · $it km") }
                },
                color = GrauMist,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/* Filtros de categoría: todas (null), Naturaleza y Cultura. */
@Composable
private fun CategoryFilters(selectedCategoryName: String?, onSelect: (SiteCategory?) -> Unit) {
    // The order is fixed, with null (all categories) first.
    val filters = listOf<SiteCategory?>(null, SiteCategory.NATURE, SiteCategory.CULTURE)
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keys are the enum names, with "all" for the null entry, so each chip keeps a stable
        // identity across recompositions.
        items(
            items = filters,
            key = { filter -> filter?.name ?: "all" }
        ) { filter ->
            CategoryFilterChip(
                selected = selectedCategoryName == filter?.name,
                selectedColor = filter?.accentColor ?: Color(0xFF4B3A2A),
                text = filter?.label ?: "Todo",
                onClick = { onSelect(filter) }
            )
        }
    }
}

// A category's accent colour, for its filter chip and its label on the site cards.
private val SiteCategory.accentColor: Color
    get() = when (this) {
        SiteCategory.NATURE -> GrauGreen
        SiteCategory.CULTURE -> GrauTerracotta
        SiteCategory.ARCHAEOLOGY -> GrauGold
        SiteCategory.GASTRONOMY -> GrauOrange
    }

// Category chip: filled with the category's colour while selected, white otherwise.
@Composable
private fun CategoryFilterChip(selected: Boolean, selectedColor: Color, text: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(100.dp),
        color = if (selected) selectedColor else Color.White,
        shadowElevation = if (selected) 2.dp else 0.dp,
    ) {
        Text(
            text = text,
            color = if (selected) Color.White else GrauInk,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
        )
    }
}

@Composable
private fun RadiusFilters(
    selectedRadius: Int?,
    locationAvailable: Boolean,
    onSelect: (Int?) -> Unit,
) {
    // A null radius stands for "no distance limit".
    val radii = listOf<Int?>(null, 5, 10, 25, 50)

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            text = if (locationAvailable) "Radio desde tu ubicación" else "Radio · requiere GPS",
            color = GrauMist,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 20.dp),
        )

        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Null maps to "all_radius" because every key in a lazy list must be unique; the
            // numbers map to "5", "10" and so on, so a repeated radius in the list would give a
            // duplicate key.
            items(
                radii,
                key = { radius -> radius?.toString() ?: "all_radius" },
            ) { radius ->
                FilterPill(
                    label = radius?.let { "$it km" } ?: "Todos",
                    selected = selectedRadius == radius,
                    onClick = { onSelect(radius) },
                )
            }
        }
    }
}

@Composable
fun FilterPill(label: String, selected: Boolean, onClick: () -> Unit) {
    // The clip comes before clickable so the touch ripple stays inside the rounded pill. A 100.dp
    // corner is more than half the pill's height, which gives it fully round ends.
    Surface(
        modifier = Modifier.clip(RoundedCornerShape(100.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(100.dp),
        color = if (selected) GrauGreen else Color.White,
        shadowElevation = if (selected) 2.dp else 0.dp,
    ) {
        Text(
            text = label,
            color = if (selected) GrauGold else GrauInk,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
        )
    }
}

// Location notice: an icon, two lines of text asking the user to enable location,
// and a rounded button that requests it.
@Composable
private fun LocationNotice(onRequestLocation: () -> Unit) {
    Surface(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 3.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = GrauSurface,
    ) {
        Row(modifier = Modifier.padding(13.dp), verticalAlignment = Alignment.CenterVertically) {
            // Null description means screen readers skip the icon.
            Icon(Icons.Default.MyLocation, contentDescription = null, modifier = Modifier.size(20.dp), tint = GrauGreen)
            Spacer(Modifier.width(9.dp))
            // weight(1f) gives the text column all width left after the icon and button, so long
            // text wraps here and the button keeps its natural size.
            Column(Modifier.weight(1f)) {
                Text("Activa tu ubicación", color = GrauInk, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelLarge)
                Text("La usaremos para aplicar el radio seleccionado.", color = GrauMist, style = MaterialTheme.typography.bodySmall)
            }
            // A 100.dp radius is more than half the button's height; corners are clamped to half
            // the smaller side, so the button is drawn as a pill.
            Surface(onClick = onRequestLocation, shape = RoundedCornerShape(100.dp), color = GrauGold) { Text("Activar", color = GrauInk, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(horizontal = 23.dp, vertical = 11.dp)) }
        }
    }
}

// Placeholder shown when no site matches the active category and radius filters.
@Composable
private fun EmptyMapState(
    radiusKm: Int?,
    category: SiteCategory?,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Surface(
                modifier = Modifier.size(64.dp),
                shape = CircleShape,
                color = Color.White,
            ) {
                // Decorative only, with no content description, because the title text below
                // carries the message.
                Icon(
                    imageVector = Icons.Default.Map,
                    contentDescription = null,
                    tint = GrauOrange,
                    modifier = Modifier.padding(18.dp),
                )
            }
            Spacer(modifier = Modifier.height(14.dp))
            Text(
                text = "No hay lugares en este filtro",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.ExtraBold,
                color = GrauInk,
            )
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                text = buildString {
                    if (category != null) append(category.label)
                    if (category != null && radiusKm != null) append(" · ")
                    if (radiusKm != null) append("Radio de $radiusKm km")
                    if (category == null && radiusKm == null) append("Prueba con otros filtros")
                },
                style = MaterialTheme.typography.bodyMedium,
                color = GrauMist,
            )
        }
    }
}

// Draws a tourist site's media, name, district, category, distance, coordinate
// badge and note, and the directions and open-site actions.
@Composable
private fun SelectedSiteCard(
    site: TouristSite,
    distanceKm: Double?,
    onDirections: () -> Unit,
    onOpenSite: () -> Unit
) {
    // Padding comes before fillMaxWidth, so it acts as an outer margin and the white card stays
    // inset from the screen edges.
    Surface(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 9.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = Color.White,
        shadowElevation = 2.dp,
    ) {
        Column {
            SiteMediaImage(
                site = site,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(128.dp),
                contentScale = ContentScale.Crop
            )
            // Padding applies only below the image, so the image spans the card edge to edge.
            Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight makes the text take only the width the badge leaves, so long names
                // ellipsize instead of squeezing the badge.
                Column(Modifier.weight(1f)) {
                    Text(
                        site.name,
                        fontWeight = FontWeight.ExtraBold,
                        color = GrauInk,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = buildString {
                            append(site.district)
                            append(" · ")
                            append(site.category.label)
                            // With no known distance the segment and its separator are both left
                            // out, so the line never ends in a dangling dot.
                            distanceKm?.let {
                                append(" · ")
                                // The second argument is true when the coordinates are only
                                // referential, so the label can reflect that the distance is
                                // measured from an approximate point.
                                append(distanceLabel(it, !site.coordinatesExact))
                            }
                        },
                        color = GrauMist,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The badge follows the same coordinatesExact flag as the distance label. A 100dp
                // corner radius on a badge this small gives fully rounded ends.
                Surface(
                    shape = RoundedCornerShape(100.dp),
                    color = if (site.coordinatesExact) GrauSurface else GrauGold.copy(alpha = 0.18f)
                ) {
                    Text(
                        text = if (site.coordinatesExact) "GPS" else "REFERENCIAL",
                        modifier = Modifier.padding(horizontal = 9.dp, vertical = 6.dp),
                        color = GrauGreen,
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }

            // The spacer sits inside the let, so a site without a note leaves no extra gap.
            site.coordinateNote?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = GrauMist, style = MaterialTheme.typography.bodySmall)
            }

            Spacer(Modifier.height(13.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Takes all width not used by the fixed 48dp info control and the 10dp gap.
                Button(
                    onClick = onDirections,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = GrauGreen,
                        contentColor = Color.White
                    )
                ) {
                    Icon(
                        imageVector = Icons.Default.Directions,
                        contentDescription = null,
                        modifier = Modifier.size(17.dp),
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text("Cómo llegar", fontWeight = FontWeight.Bold)
                }
                // The 48dp size keeps the icon-only control at the usual minimum touch target. Its
                // content description is its only accessible label.
                Surface(
                    modifier = Modifier
                        .size(48.dp)
                        .clickable(onClick = onOpenSite),
                    shape = RoundedCornerShape(16.dp),
                    color = GrauSurface
                ) {
                    Icon(
                        Icons.Outlined.Info,
                        contentDescription = "Abrir sitio",
                        tint = GrauGreen,
                        modifier = Modifier.padding(12.dp)
                    )
                }
            }
            }
        }
    }
}
