package pe.daltelor.turismo.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import pe.daltelor.turismo.model.DeviceLocationState
import pe.daltelor.turismo.model.GeoPoint
import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.ui.theme.GrauCream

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
    var selectedSiteId by rememberSaveable { mutableStateOf(sites.firstOrNull { it.isFeatured }?.id ?: sites.firstOrNull()?.id) }
    // The category is saved by its enum name so it survives state restoration. It is resolved back
    // to an entry further down, and an unknown name yields no category.
    var selectedCategoryName by rememberSaveable { mutableStateOf<String?>(null) }
    var radiusKm by rememberSaveable { mutableStateOf<Int?>(null) }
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
        item {
            MapHeader(
                categories = SiteCategory.entries,
                selectedCategoryName = selectedCategoryName,
                radiusKm = radiusKm,
                onSelectCategory = {
                    selectedCategoryName = it?.name
                },
                onSelectRadius = { radiusKm = it },
                onRequestLocation = { requestLocation(context, onRefreshLocation, permissionLauncher) },
            )
        }
        item {
            MapModule(
                sites = filteredSites,
                userLocation = userLocation,
                selectedSite = selectedSite,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            )
        }
        item {
            MapStatusBanner(
                hasLocation = userLocation != null,
                locationAvailable = locationState.isAvailable,
                selectedCategory = selectedCategory,
                radiusKm = radiusKm,
                onGoToMyLocation = { requestLocation(context, onRefreshLocation, permissionLauncher) },
            )
        }
        item {
            SelectedSitePanel(
                site = selectedSite,
                realDistanceKm = selectedSite?.let(distanceForSite),
                onOpenDetail = { selectedSite?.let { onOpenSite(it.id) } },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
        item {
            MapSiteListHeader(
                filteredCount = filteredSites.size,
                activeFiltersCount = listOfNotNull(selectedCategoryName, radiusKm?.let { "$it km" }).size,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            )
        }
        itemsIndexed(
            items = filteredSites,
            key = { _, site -> site.id },
        ) { index, site ->
            MapListItem(
                site = site,
                index = index,
                isSelected = selectedSiteId == site.id,
                distanceKm = distanceForSite(site),
                onSelect = { selectedSiteId = site.id },
                onOpen = { selectedSiteId = site.id; onOpenSite(site.id) },
            )
        }
    }
}

// Refreshes the location when either location permission is held, otherwise asks for both.
private fun requestLocation(
    context: Context,
    onRefreshLocation: () -> Unit,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    // Asks for both permissions so the user may grant only approximate location.
    if (hasPermission) onRefreshLocation() else permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
}
