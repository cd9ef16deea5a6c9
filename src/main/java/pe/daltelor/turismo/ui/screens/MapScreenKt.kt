package pe.daltelor.turismo.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.DeviceLocationState
import pe.daltelor.turismo.model.GeoPoint
import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.ui.theme.grauGold
import pe.daltelor.turismo.ui.theme.grauGreen

// Content of the map screen's list: header, category filters, location notice,
// map sheet, selected site and the horizontal row of visible sites.
private fun LazyListScope.mapScreenLazyColumn(
    userLocation: GeoPoint?,
    selectedSite: TouristSite?,
    context: Context,
    onRefreshLocation: () -> Unit,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    locationState: DeviceLocationState,
    visibleSites: List<TouristSite>,
    activeCategory: SiteCategory,
    categoryName: MutableState<String>,
    radiusKm: MutableState<Int?>,
    selectedId: MutableState<String?>,
    distanceForSite: (TouristSite) -> String,
    onOpenSite: (TouristSite) -> Unit
) {
    item {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(grauGreen)
                .statusBarsPadding()
                .padding(horizontal = 20.dp, vertical = 18.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the title column only the width left over, so long text cannot push
            // the 48 dp button off screen.
            Column(Modifier.weight(1f)) {
                Text("MAPA PRO", color = grauGold, fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelSmall)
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
                color = if (userLocation != null) grauGold else Color.White.copy(alpha = .12f)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // While a location request is in progress the spinner replaces the icon. Both
                    // use the same colour rule: green on the gold button once a location is known,
                    // otherwise white on the translucent button.
                    if (locationState == DeviceLocationState.LOADING) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(21.dp),
                            color = if (userLocation != null) grauGreen else Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Icon(
                            Icons.Default.MyLocation,
                            contentDescription = "Mi ubicación",
                            modifier = Modifier.size(22.dp),
                            tint = if (userLocation != null) grauGreen else Color.White
                        )
                    }
                }
            }
        }
    }

    // The header gets the same location callbacks, so choosing a radius there can also start a
    // location request.
    item {
        activeCategoryHeader(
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
    if (currentRadiusKm(radiusKm) != null && userLocation == null) {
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
            sitesSheetContent(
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
            siteDetailItem(site, distanceForSite, context, onOpenSite)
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
                    shadowElevation = 2.dp
                ) {
                    // The fixed 238 dp width, together with the two-line cap on the name, keeps
                    // the cards in the row a uniform size.
                    Column(
                        modifier = Modifier
                            .width(238.dp)
                            .padding(12.dp)
                    ) {
                        SiteThumbnail(site, Modifier.fillMaxWidth().height(116.dp))
                        Spacer(Modifier.height(10.dp))
                        Text(site.category.displayName.uppercase(), color = site.category.accent, fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelSmall)
                        Spacer(Modifier.height(3.dp))
                        Text(site.name, color = Color(0xFF21772D), fontWeight = FontWeight.Black, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Spacer(Modifier.height(10.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Place, null, tint = grauGreen, modifier = Modifier.size(16.dp))
                            Spacer(Modifier.width(5.dp))
                            Text(distance, color = Color(0xFF253832), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
        }
    }
}
