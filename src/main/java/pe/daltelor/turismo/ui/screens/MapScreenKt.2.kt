package pe.daltelor.turismo.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.GeoPoint
import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.ui.components.InteractiveMapView
import pe.daltelor.turismo.ui.util.openSiteInMaps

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
