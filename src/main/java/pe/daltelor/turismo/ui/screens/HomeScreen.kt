/*
 * Builds the start screen as one vertical lazy list. From top to bottom it shows a brand header
 * with the site count, sync banner and Explore/Map buttons, a nearby card with a location status
 * line, category shortcuts, and featured sites. After those come optional media rows for routes,
 * gastronomy, accommodation and events, and finally a help and services card. Every value arrives
 * as a parameter and every tap leaves through a callback, with ids for detail items, so the screen
 * keeps no state of its own. homeMediaSection adds a row only for a non-empty list, and each row
 * draws HomeMediaCard with an image composable that fits its item type.
 */
package pe.daltelor.turismo.ui.screens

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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Landscape
import androidx.compose.material.icons.filled.Museum
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.Accommodation
import pe.daltelor.turismo.model.ContentSyncState
import pe.daltelor.turismo.model.DeviceLocationState
import pe.daltelor.turismo.model.GastronomyItem
import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.TourismEvent
import pe.daltelor.turismo.model.TourismRoute
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.model.UsefulService
import pe.daltelor.turismo.ui.components.AccommodationMediaImage
import pe.daltelor.turismo.ui.components.EventMediaImage
import pe.daltelor.turismo.ui.components.GastronomyMediaImage
import pe.daltelor.turismo.ui.components.RouteMediaImage
import pe.daltelor.turismo.ui.components.SiteMediaImage
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface

/**
 * Start screen. Stateless: it shows what it is given and reports every tap through the callback
 * of the same name, passing ids for details.
 */
@Composable
fun HomeScreen(
    featuredSites: List<TouristSite>,
    sites: List<TouristSite>,
    featuredRoutes: List<TourismRoute>,
    featuredGastronomy: List<GastronomyItem>,
    featuredAccommodations: List<Accommodation>,
    featuredEvents: List<TourismEvent>,
    usefulServiceItems: List<UsefulService>,
    siteCount: Int,
    contentSyncState: ContentSyncState,
    serverManagedCount: Int,
    locationState: DeviceLocationState,
    onRefreshClick: () -> Unit,
    onSiteClick: (String) -> Unit,
    onRouteClick: (String) -> Unit,
    onGastronomyClick: (String) -> Unit,
    onAccommodationClick: (String) -> Unit,
    onEventClick: (String) -> Unit,
    onOpenExplore: () -> Unit,
    onOpenMap: () -> Unit,
    onOpenNearby: () -> Unit,
    onOpenRoutes: () -> Unit,
    onOpenGastronomy: () -> Unit,
    onOpenAccommodation: () -> Unit,
    onOpenEvents: () -> Unit,
    onOpenServices: () -> Unit,
    onCategorySelected: (SiteCategory) -> Unit
) {
    // The fixed items and the optional sections appear in the order they are declared, each 18dp
    // apart. The bottom padding leaves room under the services card.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(GrauCream),
        contentPadding = PaddingValues(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        item {
            HomeHeader(
                siteCount = siteCount,
                contentSyncState = contentSyncState,
                serverManagedCount = serverManagedCount,
                onRefreshClick = onRefreshClick,
                onOpenExplore = onOpenExplore,
                onOpenMap = onOpenMap
            )
        }

        // The card and its status line share one lazy item, so the line always stays directly
        // under the card.
        item {
            Column {
                // The whole card is the tap target; its content is the shared nearby lambda.
                Surface(
                    onClick = onOpenNearby,
                    modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth(),
                    shape = RoundedCornerShape(26.dp),
                    color = Color.White,
                    shadowElevation = 2.dp,
                    content = ComposableSingletons.nearbyCard
                )
                // While a fix is being taken or once it is ready, a line under the card says so.
                val locationText = when (locationState) {
                    // The when is exhaustive over DeviceLocationState. IDLE and UNAVAILABLE give
                    // null, so no line is drawn for them.
                    DeviceLocationState.LOADING -> "Buscando tu ubicación…"
                    DeviceLocationState.READY -> "Ubicación lista para ordenar por distancia."
                    DeviceLocationState.IDLE, DeviceLocationState.UNAVAILABLE -> null
                }
                if (locationText != null) {
                    Text(
                        locationText,
                        modifier = Modifier.padding(horizontal = 28.dp, vertical = 6.dp),
                        color = GrauMist,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

        item {
            Column {
                HomeSectionTitle(title = "Categorías", subtitle = "Elige qué quieres descubrir")
                Spacer(Modifier.height(10.dp))
                // A horizontal LazyRow inside the vertical LazyColumn scrolls on its own axis, so
                // the two lists do not conflict.
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // One shortcut for every SiteCategory entry, including categories with no
                    // sites, which then show "0 lugares". The count comes from the full sites
                    // list, not featuredSites, so 3 NATURE sites show "3 lugares".
                    items(SiteCategory.entries) { category ->
                        CategoryShortcut(
                            category = category,
                            count = sites.count { it.category == category },
                            onClick = { onCategorySelected(category) }
                        )
                    }
                }
            }
        }

        item {
            Column {
                // Passing onOpenExplore makes the title row tappable and shows its arrow badge.
                HomeSectionTitle(title = "Atractivos destacados", subtitle = "Lugares que no te puedes perder", onClick = onOpenExplore)
                Spacer(Modifier.height(10.dp))
                // Unlike the homeMediaSection rows below, this section stays on screen and shows
                // placeholder text when it has no sites.
                if (featuredSites.isEmpty()) {
                    Text(
                        "Aún no hay atractivos publicados.",
                        modifier = Modifier.padding(horizontal = 20.dp),
                        color = GrauMist,
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keys must be unique within the row, because a duplicate id makes the
                        // LazyRow throw.
                        items(featuredSites, key = { it.id }) { site ->
                            HomeMediaCard(
                                eyebrow = site.eyebrow,
                                title = site.name,
                                subtitle = site.district,
                                onClick = { onSiteClick(site.id) }
                            ) { modifier -> SiteMediaImage(site = site, modifier = modifier) }
                        }
                    }
                }
            }
        }

        // Each of the following sections appears only when it has something to show.
        homeMediaSection("Rutas destacadas", "Circuitos para recorrer Grau", onOpenRoutes, featuredRoutes, key = { it.id }) { route ->
            HomeMediaCard(
                eyebrow = route.type.label,
                title = route.name,
                subtitle = route.durationLabel ?: route.district ?: "${route.stops.size} paradas",
                onClick = { onRouteClick(route.id) }
            ) { modifier -> RouteMediaImage(route = route, modifier = modifier) }
        }
        // Each section gets its String ids through the key lambda and passes them back through its
        // own click callback.
        homeMediaSection("Sabores de Grau", "Platos típicos y dónde comer", onOpenGastronomy, featuredGastronomy, key = { it.id }) { item ->
            HomeMediaCard(
                eyebrow = item.type.label,
                title = item.name,
                subtitle = item.district,
                onClick = { onGastronomyClick(item.id) }
            ) { modifier -> GastronomyMediaImage(item = item, modifier = modifier) }
        }
        homeMediaSection("Dónde dormir", "Hospedajes y alojamientos", onOpenAccommodation, featuredAccommodations, key = { it.id }) { item ->
            HomeMediaCard(
                eyebrow = item.type.label,
                title = item.name,
                subtitle = item.district,
                onClick = { onAccommodationClick(item.id) }
            ) { modifier -> AccommodationMediaImage(item = item, modifier = modifier) }
        }
        // An event with no recurrence label falls back to its district as the subtitle.
        homeMediaSection("Agenda", "Fiestas, ferias y próximos eventos", onOpenEvents, featuredEvents, key = { it.id }) { item ->
            HomeMediaCard(
                eyebrow = item.type.label,
                title = item.name,
                subtitle = item.recurrenceLabel ?: item.district,
                onClick = { onEventClick(item.id) }
            ) { modifier -> EventMediaImage(item = item, modifier = modifier) }
        }

        // The whole card is a single tap target that opens the services screen.
        item {
            Surface(
                onClick = onOpenServices,
                modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                color = Color.White,
                shadowElevation = 2.dp
            ) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Surface(
                        modifier = Modifier.size(52.dp),
                        shape = CircleShape,
                        color = GrauGreen,
                        content = ComposableSingletons.infoBadge
                    )
                    Spacer(Modifier.width(13.dp))
                    Column(Modifier.weight(1f)) {
                        Text("Ayuda y servicios", color = GrauInk, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
                        Spacer(Modifier.height(2.dp))
                        // The count appears only for a non-empty list, for example 5 items give "5
                        // servicios: salud, policía, transporte y emergencias".
                        Text(
                            if (usefulServiceItems.isEmpty()) {
                                "Salud, policía, transporte y emergencias"
                            } else {
                                "${usefulServiceItems.size} servicios: salud, policía, transporte y emergencias"
                            },
                            color = GrauMist,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // This uses the same arrow badge as tappable section titles, on a GrauSurface
                    // background instead of white.
                    Surface(
                        modifier = Modifier.size(34.dp),
                        shape = CircleShape,
                        color = GrauSurface,
                        content = ComposableSingletons.arrowBadge
                    )
                }
            }
        }
    }
}

/**
 * The brand header. It shows the site count next to the sync banner, then the Explore and Map
 * actions.
 */
@Composable
private fun HomeHeader(
    siteCount: Int,
    contentSyncState: ContentSyncState,
    serverManagedCount: Int,
    onRefreshClick: () -> Unit,
    onOpenExplore: () -> Unit,
    onOpenMap: () -> Unit
) {
    // The gradient is applied before statusBarsPadding so the green runs up behind the status bar
    // while the content starts below it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(GrauGreen, Color(0xFF294F54))))
            .statusBarsPadding()
            .padding(horizontal = 22.dp, vertical = 20.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(
                modifier = Modifier.size(46.dp),
                shape = CircleShape,
                color = GrauGold,
                content = ComposableSingletons.brandLetter
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("Descubre Grau", color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                Text("Apurímac · Perú", color = Color.White.copy(alpha = 0.72f), style = MaterialTheme.typography.bodySmall)
            }
            // Refresh is a plain icon button, and the action itself belongs to the caller.
            IconButton(onClick = onRefreshClick) {
                Icon(Icons.Default.Refresh, contentDescription = "Actualizar contenido", tint = Color.White)
            }
        }
        Spacer(Modifier.height(20.dp))
        Surface(
            shape = RoundedCornerShape(100.dp),
            color = Color.White,
            content = ComposableSingletons.guideLabel
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "Lagunas, templos y pueblos de altura por descubrir",
            color = Color.White,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Black
        )
        Spacer(Modifier.height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(16.dp), color = Color.White.copy(alpha = 0.12f)) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    // The singular form is used only for exactly 1, so 0 shows "0 atractivos".
                    Text("$siteCount", color = GrauGold, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                    Text(if (siteCount == 1) "atractivo" else "atractivos", color = Color.White, style = MaterialTheme.typography.labelSmall)
                }
            }
            // weight(1f) gives the banner all the width left beside the count box, and its label
            // can wrap to two lines.
            HomeSyncBanner(state = contentSyncState, serverManagedCount = serverManagedCount, modifier = Modifier.weight(1f))
        }
        Spacer(Modifier.height(18.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The Explore button takes the remaining width, and the Map surface next to it is as
            // wide as its content.
            Button(
                onClick = onOpenExplore,
                modifier = Modifier.weight(1f).height(50.dp),
                shape = RoundedCornerShape(17.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = GrauGold,
                    contentColor = GrauInk
                ),
                content = ComposableSingletons.discoverButtonContent
            )
            Surface(
                onClick = onOpenMap,
                modifier = Modifier.height(50.dp),
                shape = RoundedCornerShape(17.dp),
                color = Color.White.copy(alpha = 0.16f)
            ) {
                // mapButtonContent is called inside a Box so its content is centred within the
                // 50dp-high surface.
                Box(contentAlignment = Alignment.Center) { ComposableSingletons.mapButtonContent() }
            }
        }
    }
}

/**
 * Chooses the icon and label for the sync state. The caller sets the width through the modifier.
 */
@Composable
private fun HomeSyncBanner(state: ContentSyncState, serverManagedCount: Int, modifier: Modifier = Modifier) {
    // CACHED and LOCAL share the offline cloud icon and differ only in their label.
    val icon = when (state) {
        ContentSyncState.ONLINE -> Icons.Default.CloudDone
        ContentSyncState.SYNCING -> Icons.Default.Refresh
        ContentSyncState.CACHED, ContentSyncState.LOCAL -> Icons.Default.CloudOff
    }
    // Only the states backed by server content mention how many sites came from it.
    val label = when (state) {
        // With 8 server sites, ONLINE shows "8 desde el servidor" and CACHED shows "8 guardados ·
        // sin conexión".
        ContentSyncState.ONLINE -> "$serverManagedCount desde el servidor"
        ContentSyncState.SYNCING -> "Sincronizando contenido…"
        ContentSyncState.CACHED -> "$serverManagedCount guardados · sin conexión"
        ContentSyncState.LOCAL -> "Conecta a Internet para cargar atractivos"
    }
    Surface(modifier = modifier, shape = RoundedCornerShape(16.dp), color = Color.White.copy(alpha = 0.12f)) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = GrauGold, modifier = Modifier.size(17.dp))
            Spacer(Modifier.width(7.dp))
            Text(label, color = Color.White, style = MaterialTheme.typography.labelMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** A titled row of media cards; nothing is shown when there are no entries. */
private fun <T> LazyListScope.homeMediaSection(
    title: String,
    subtitle: String,
    onOpen: () -> Unit,
    entries: List<T>,
    key: (T) -> String,
    card: @Composable (T) -> Unit
) {
    // The early return adds no lazy item, so an empty section takes no space and no spacing gap in
    // the parent list.
    if (entries.isEmpty()) return
    item {
        Column {
            HomeSectionTitle(title = title, subtitle = subtitle, onClick = onOpen)
            Spacer(Modifier.height(10.dp))
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The caller's key function is used for this row, so keys only need to be unique
                // within one section.
                items(entries, key = key) { entry -> card(entry) }
            }
        }
    }
}

/**
 * A section title with a subtitle. With an onClick the whole row becomes the tap target and shows
 * the arrow badge.
 */
@Composable
private fun HomeSectionTitle(title: String, subtitle: String, onClick: (() -> Unit)? = null) {
    // clickable comes before padding, so the padded area is part of the tap target. Without
    // onClick the row is not clickable at all.
    val rowModifier = if (onClick == null) Modifier else Modifier.clickable(onClick = onClick)
    Row(
        modifier = rowModifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, color = GrauInk, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
            Text(subtitle, color = GrauMist, style = MaterialTheme.typography.bodySmall)
        }
        // The arrow badge appears only on tappable titles, so it tells the user that the row opens
        // something.
        if (onClick != null) {
            Surface(
                modifier = Modifier.size(34.dp),
                shape = CircleShape,
                color = Color.White,
                content = ComposableSingletons.arrowBadge
            )
        }
    }
}

/**
 * A category tile with its icon, label and site count. The tap reports the category through
 * onClick.
 */
@Composable
private fun CategoryShortcut(category: SiteCategory, count: Int, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(20.dp),
        color = Color.White,
        shadowElevation = 1.dp
    ) {
        // The fixed 112dp width makes every tile in the row the same size, whatever the label
        // length.
        Column(Modifier.width(112.dp).padding(14.dp)) {
            Surface(modifier = Modifier.size(40.dp), shape = RoundedCornerShape(14.dp), color = GrauGreen.copy(alpha = 0.09f)) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(siteCategoryIcon(category), contentDescription = null, tint = GrauGreen, modifier = Modifier.size(22.dp))
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(category.label, color = GrauInk, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.ExtraBold, maxLines = 1)
            // The singular "lugar" is used only when count is exactly 1.
            Text("$count ${if (count == 1) "lugar" else "lugares"}", color = GrauMist, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * A fixed-size card for the horizontal rows: the image slot, a dark scrim, then the texts over it.
 */
@Composable
private fun HomeMediaCard(
    eyebrow: String,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    image: @Composable (Modifier) -> Unit
) {
    // Every card in every row is 236dp by 198dp, so rows line up no matter which image is shown.
    Surface(
        onClick = onClick,
        modifier = Modifier.width(236.dp).height(198.dp),
        shape = RoundedCornerShape(24.dp),
        color = Color.White,
        shadowElevation = 2.dp
    ) {
        Box(Modifier.fillMaxSize()) {
            // The image composable gets a fill-size modifier and must apply it for the image to
            // cover the card.
            image(Modifier.fillMaxSize())
            // The scrim fades from transparent to 66% black so the white texts at the bottom stay
            // readable over any image.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.66f)))))
            Column(Modifier.align(Alignment.BottomStart).padding(14.dp)) {
                Text(eyebrow.uppercase(), color = GrauGold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(title, color = Color.White, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text(subtitle, color = Color.White.copy(alpha = 0.82f), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * The icon that stands for a site category, shared by the Home and site detail screens.
 */
internal fun siteCategoryIcon(category: SiteCategory): ImageVector = when (category) {
    // The when is exhaustive, so a new SiteCategory will not compile until it gets an icon here.
    SiteCategory.NATURE -> Icons.Default.Landscape
    SiteCategory.CULTURE -> Icons.Default.Museum
    SiteCategory.ARCHAEOLOGY -> Icons.Default.AccountBalance
    SiteCategory.GASTRONOMY -> Icons.Default.Restaurant
}
