/*
 * Renders the useful-services list as one scrolling column: a header with the sync status, a
 * search field and a location panel, then the services that match the search. Matching services
 * are split into an emergency section and a regular section, and each service is drawn as a card
 * with contact actions. The screen holds only the search text itself. The service list, sync state
 * and location state come from the caller, and refresh, location and settings actions go back out
 * through callbacks. The card buttons instead call the util helpers directly with the local
 * Context. A location tap goes through a permission launcher whose result calls either
 * onRequestLocation or onLocationUnavailable, and each card asks distanceForService for its own
 * distance.
 */
package pe.daltelor.turismo.ui.screens

import android.Manifest
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.ContentSyncState
import pe.daltelor.turismo.model.DeviceLocationState
import pe.daltelor.turismo.model.UsefulService
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface
import pe.daltelor.turismo.ui.theme.GrauTerracotta
import pe.daltelor.turismo.ui.util.dialServicePhone
import pe.daltelor.turismo.ui.util.distanceLabel
import pe.daltelor.turismo.ui.util.openServiceInMaps
import pe.daltelor.turismo.ui.util.openServiceWhatsApp
import pe.daltelor.turismo.ui.util.shareUsefulService

/**
 * Filtering and splitting run again on every recomposition, so a new items list or a new query is
 * reflected at once. distanceForService is called once per visible card each time that card
 * composes, and a null result hides that card's distance line.
 */
@Composable
fun ServicesScreen(
    items: List<UsefulService>,
    syncState: ContentSyncState,
    locationState: DeviceLocationState,
    onRefreshClick: () -> Unit,
    onRequestLocation: () -> Unit,
    onOpenDeviceSettings: () -> Unit,
    onOpenAppSettings: () -> Unit,
    distanceForService: (UsefulService) -> Double?,
    onLocationUnavailable: () -> Unit,
) {
    // Captured once here and handed both to the cards' action helpers and to requestLocation.
    val context = LocalContext.current
    // rememberSaveable keeps the typed query across configuration changes. It starts empty, so
    // every item is shown at first.
    var query by rememberSaveable { mutableStateOf("") }
    // Either fine or coarse location is enough to count as granted. A key missing from the result
    // map reads as null, which is not true, so it counts as denied. For example, coarse granted
    // and fine refused gives granted = true, which leads to onRequestLocation.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val granted = result[Manifest.permission.ACCESS_FINE_LOCATION] == true || result[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        if (granted) onRequestLocation() else onLocationUnavailable()
    }

    // A blank query, including one made only of spaces, keeps every item. Otherwise an item is
    // kept when its name, district or address contains the query, ignoring case. A null address
    // becomes an empty string, so it never matches a non-blank query. For example, "hosp" matches
    // a service named "Hospital Central".
    val visible = items.filter { item ->
        query.isBlank() ||
            item.name.contains(query, ignoreCase = true) ||
            item.district.contains(query, ignoreCase = true) ||
            item.address.orEmpty().contains(query, ignoreCase = true)
    }
    // The client already sorts emergency contacts first; splitting keeps that order in each part.
    val emergencyItems = visible.filter { it.isEmergency }
    // The two lists together partition visible, so each visible item lands in exactly one section.
    val regularItems = visible.filterNot { it.isEmergency }

    // The 14dp spacing applies between every row, section headers included.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(GrauCream),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The count is items.size taken before filtering, so the header total stays the same while
        // the user types.
        item { ServicesHeader(items.size, syncState, onRefreshClick) }

        // The search field and the location panel share one lazy item, so they scroll together as
        // one block.
        item {
            Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                // Each keystroke writes query, which recomposes the screen and filters the list
                // again.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    placeholder = ComposableSingletonsServicesScreen.searchPlaceholder,
                    leadingIcon = ComposableSingletonsServicesScreen.searchIcon,
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        focusedBorderColor = GrauGreen,
                        unfocusedBorderColor = Color.Transparent,
                    ),
                )

                Spacer(Modifier.height(10.dp))
                // The chip tap is routed through requestLocation together with the context and the
                // permission launcher. The launcher's callback above then chooses between
                // onRequestLocation and onLocationUnavailable.
                ServicesLocationPanel(
                    locationState = locationState,
                    onRequestLocation = { requestLocation(context, onRequestLocation, permissionLauncher) },
                    onOpenDeviceSettings = onOpenDeviceSettings,
                    onOpenAppSettings = onOpenAppSettings,
                )
            }
        }

        // hasItems tells apart two cases: items exist but none match the query, or nothing has
        // been received at all.
        if (visible.isEmpty()) {
            item { EmptyServicesState(items.isNotEmpty(), syncState, onRefreshClick) }
        } else {
            // A section header is added only when its part has items. A query that matches only
            // regular services therefore shows no emergency header.
            if (emergencyItems.isNotEmpty()) {
                item(content = ComposableSingletonsServicesScreen.emergencySectionHeader)
                // Service ids are used as lazy-list keys, so they must be unique across both
                // sections, because Compose rejects duplicate keys in one lazy list.
                items(emergencyItems, key = { it.id }) { item ->
                    ServiceCard(
                        item = item,
                        distanceKm = distanceForService(item),
                        context = context,
                        modifier = Modifier.padding(horizontal = 20.dp),
                    )
                }
            }
            // Same pattern as the emergency section, applied to the non-emergency items.
            if (regularItems.isNotEmpty()) {
                item(content = ComposableSingletonsServicesScreen.servicesSectionHeader)
                items(regularItems, key = { it.id }) { item ->
                    ServiceCard(
                        item = item,
                        distanceKm = distanceForService(item),
                        context = context,
                        modifier = Modifier.padding(horizontal = 20.dp),
                    )
                }
            }
        }
        // The bottom spacer is always appended, even after the empty state.
        item(content = ComposableSingletonsServicesScreen.listBottomSpacer)
    }
}

/**
 * Maps each sync state to one status line. Only ONLINE shows the total. Because the when is used
 * as an expression with no else branch, adding a new state breaks compilation until the new state
 * is mapped here.
 */
@Composable
private fun ServicesHeader(total: Int, syncState: ContentSyncState, onRefreshClick: () -> Unit) {
    ListScreenHeader(
        gradientEnd = Color(0xFF24465A),
        badge = ComposableSingletonsServicesScreen.headerBadge,
        label = "GUÍA PRÁCTICA",
        title = "Servicios útiles",
        description = "Salud, emergencias, transporte y trámites publicados desde la guía turística de Grau.",
        syncText = when (syncState) {
            // For example, 12 received items gives "12 servicios desde servidor".
            ContentSyncState.ONLINE -> "$total servicios desde servidor"
            ContentSyncState.SYNCING -> "Sincronizando servicios…"
            ContentSyncState.CACHED -> "Mostrando servicios guardados"
            ContentSyncState.LOCAL -> "Sin servicios sincronizados"
        },
        onRefreshClick = onRefreshClick,
        refreshIcon = ComposableSingletonsServicesScreen.refreshIcon,
    )
}

/**
 * The chip label follows locationState, and the chip stays clickable in every state, including
 * LOADING. The hint and the two settings shortcuts appear only when the state is UNAVAILABLE.
 */
@Composable
private fun ServicesLocationPanel(
    locationState: DeviceLocationState,
    onRequestLocation: () -> Unit,
    onOpenDeviceSettings: () -> Unit,
    onOpenAppSettings: () -> Unit,
) {
    Column {
        AssistChip(
            onClick = onRequestLocation,
            label = {
                Text(
                    when (locationState) {
                        DeviceLocationState.IDLE -> "Usar mi ubicación para ver distancias"
                        DeviceLocationState.LOADING -> "Buscando tu ubicación…"
                        DeviceLocationState.READY -> "Distancias desde tu ubicación"
                        DeviceLocationState.UNAVAILABLE -> "Ubicación no disponible"
                    },
                )
            },
            leadingIcon = ComposableSingletonsServicesScreen.locationChipIcon,
        )
        // Offers both the device-location switch and the app's permission page, since either one
        // can block a location fix.
        if (locationState == DeviceLocationState.UNAVAILABLE) {
            Text(
                "Activa la ubicación del equipo o concede el permiso a la app.",
                color = GrauMist,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ServicesSettingsButton("Ajustes de ubicación", onOpenDeviceSettings)
                ServicesSettingsButton("Permisos de la app", onOpenAppSettings)
            }
        }
    }
}

/**
 * A bold text button in the theme green, used for the two settings shortcuts.
 */
@Composable
private fun ServicesSettingsButton(label: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(label, color = GrauGreen, fontWeight = FontWeight.Bold)
    }
}

/**
 * Emergency services change three things: the icon circle's colour, the label colour and which
 * icon is shown. The address, opening hours and distance lines each appear only when their value
 * is non-null. The call and WhatsApp buttons need a phone or WhatsApp value, while the map and
 * share buttons are always shown.
 */
@Composable
private fun ServiceCard(item: UsefulService, distanceKm: Double?, context: Context, modifier: Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = Color.White,
        shadowElevation = 2.dp,
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    modifier = Modifier.size(42.dp),
                    shape = CircleShape,
                    color = if (item.isEmergency) GrauTerracotta else GrauSurface,
                    content = if (item.isEmergency) {
                        ComposableSingletonsServicesScreen.emergencyServiceIcon
                    } else {
                        ComposableSingletonsServicesScreen.serviceIcon
                    },
                )
                Spacer(Modifier.size(12.dp))
                // weight(1f) gives the text column the leftover width, which keeps the 24-hour
                // badge at the end of the row.
                Column(Modifier.weight(1f)) {
                    // Builds the type label in upper case, then a middle dot, then the district,
                    // cut to one line.
                    Text(
                        "${item.type.label.uppercase()} · ${item.district}",
                        color = if (item.isEmergency) GrauTerracotta else GrauGreen,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Black,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        item.name,
                        color = GrauInk,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Black,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The 24-hour badge and its leading gap are added only for services open all day.
                if (item.is24Hours) {
                    Spacer(Modifier.size(8.dp))
                    Surface(
                        shape = RoundedCornerShape(100.dp),
                        color = GrauSurface,
                        content = ComposableSingletonsServicesScreen.allDayBadge,
                    )
                }
            }

            item.address?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, color = GrauMist, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            item.openingHours?.let {
                Spacer(Modifier.height(4.dp))
                Text(it, color = GrauInk, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            distanceKm?.let {
                Spacer(Modifier.height(4.dp))
                // This card passes false as the second argument of distanceLabel, where the site
                // detail screen passes the negated coordinatesExact flag.
                Text(distanceLabel(it, false), color = GrauGreen, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                // The call button appears only when a phone value exists. The WhatsApp button
                // below follows the same rule with its own value.
                item.phone?.let { phone ->
                    ServiceActionButton(Icons.Default.Call, "Llamar") { dialServicePhone(context, phone) }
                }
                item.whatsapp?.let { whatsapp ->
                    ServiceActionButton(Icons.Default.Chat, "WhatsApp") { openServiceWhatsApp(context, whatsapp, item.name) }
                }
                // The map and share buttons receive the whole service, so they need no optional
                // field to be present.
                ServiceActionButton(Icons.Default.Map, "Ver en mapa") { openServiceInMaps(context, item) }
                ServiceActionButton(Icons.Default.Share, "Compartir") { shareUsefulService(context, item) }
            }
        }
    }
}

/**
 * The description is used only as the icon's content description, so these buttons show no visible
 * text.
 */
@Composable
private fun ServiceActionButton(icon: ImageVector, description: String, onClick: () -> Unit) {
    Surface(shape = CircleShape, color = GrauSurface) {
        IconButton(onClick = onClick) {
            Icon(icon, contentDescription = description, tint = GrauGreen)
        }
    }
}

/**
 * When hasItems is true, the search has removed every item. When it is false, nothing has been
 * received yet.
 */
@Composable
private fun EmptyServicesState(hasItems: Boolean, syncState: ContentSyncState, onRefreshClick: () -> Unit) {
    ListEmptyState(
        icon = ComposableSingletonsServicesScreen.emptyStateIcon,
        title = if (hasItems) "No encontramos servicios" else "Aún no hay servicios publicados",
        publishHint = "Publica servicios útiles desde el panel administrador.",
        syncState = syncState,
        onRefreshClick = onRefreshClick,
        refreshButtonContent = ComposableSingletonsServicesScreen.refreshButtonContent,
    )
}
