/*
 * Builds the app's single navigation host and everything around it: a timed launch overlay, a
 * floating five-tab bottom bar and one NavHost entry per screen. Every screen reads its data
 * directly from the shared MainViewModel. Every callback either calls the ViewModel or navigates
 * with the one NavHostController created here. Top-level screens are reached through navigateTo,
 * which keeps a single copy of each screen and saves and restores its state. Detail screens are
 * pushed with a plain navigate call that carries an id in the route, and the bar reads the current
 * route from the back stack to decide whether to show itself and which tab to highlight.
 */
package pe.daltelor.turismo.ui.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.delay
import pe.daltelor.turismo.MainViewModel
import pe.daltelor.turismo.ui.screens.AccommodationDetailScreen
import pe.daltelor.turismo.ui.screens.AccommodationScreen
import pe.daltelor.turismo.ui.screens.EventDetailScreen
import pe.daltelor.turismo.ui.screens.EventScreen
import pe.daltelor.turismo.ui.screens.ExploreScreen
import pe.daltelor.turismo.ui.screens.FavoritesScreen
import pe.daltelor.turismo.ui.screens.GastronomyDetailScreen
import pe.daltelor.turismo.ui.screens.GastronomyScreen
import pe.daltelor.turismo.ui.screens.HomeScreen
import pe.daltelor.turismo.ui.screens.MapScreen
import pe.daltelor.turismo.ui.screens.MoreScreen
import pe.daltelor.turismo.ui.screens.RouteDetailScreen
import pe.daltelor.turismo.ui.screens.RouteScreen
import pe.daltelor.turismo.ui.screens.ServicesScreen
import pe.daltelor.turismo.ui.screens.SiteDetailScreen
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauMist

/**
 * Creates and owns the NavHostController for the whole app, so it belongs at the root of the UI.
 * The controller and the route derived from it feed both the NavHost and the bottom bar.
 */
@Composable
fun AppNavigation(viewModel: MainViewModel) {
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // NavDestination.route is the registered pattern, not the filled-in path, so a site detail
    // opened for any id still equals Destination.Detail.route and hides the bar. Before the back
    // stack has an entry the route is null, which matches none of the five patterns and leaves the
    // bar visible.
    val showBottomBar = currentRoute != Destination.Detail.route &&
        currentRoute != Destination.GastronomyDetail.route &&
        currentRoute != Destination.AccommodationDetail.route &&
        currentRoute != Destination.EventDetail.route &&
        currentRoute != Destination.RouteDetail.route
    // Saveable, so the flag survives recreation. Once it has turned false the splash is not shown
    // again after a rotation, and the effect running again only sets it false once more.
    var showSplash by rememberSaveable { mutableStateOf(true) }

    // Keep the launch screen visible briefly before revealing the app.
    LaunchedEffect(Unit) {
        // 950 milliseconds. The NavHost below is already composed during this wait, so the home
        // screen builds underneath the overlay.
        delay(950)
        showSplash = false
    }

    // Box children are drawn in order, so the splash declared after the Scaffold is drawn on top
    // of it and covers the whole window.
    Box(modifier = Modifier.fillMaxSize()) {
        // Zero content insets stop the Scaffold from adding system-bar space to innerPadding. The
        // bottom bar pads itself for the navigation bar, so innerPadding only accounts for the
        // bar's own height while the bar is shown.
        Scaffold(
            bottomBar = {
                if (showBottomBar && !showSplash) {
                    // The bar is added only after the splash flag clears and only outside detail
                    // routes. The remembered lambda keeps one instance across recompositions.
                    GrauBottomBar(
                        currentRoute = currentRoute,
                        onNavigate = remember(navController) { NavigateToReference(navController) }
                    )
                }
            },
            containerColor = GrauCream,
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { innerPadding ->
            NavHost(
                navController = navController,
                startDestination = Destination.Home.route,
                modifier = Modifier.padding(innerPadding)
            ) {
                // Home is the start destination, so navigateTo always pops back to this entry and
                // it stays at the bottom of the stack.
                composable(Destination.Home.route) {
                    HomeScreen(
                        featuredSites = viewModel.featuredSites,
                        sites = viewModel.allSites,
                        featuredRoutes = viewModel.featuredRoutes,
                        featuredGastronomy = viewModel.featuredGastronomy,
                        featuredAccommodations = viewModel.featuredAccommodations,
                        featuredEvents = viewModel.featuredEvents,
                        usefulServiceItems = viewModel.usefulServiceItems,
                        siteCount = viewModel.allSites.size,
                        contentSyncState = viewModel.contentSyncState,
                        serverManagedCount = viewModel.serverManagedCount,
                        locationState = viewModel.locationState,
                        onRefreshClick = remember(viewModel) {
                            {
                                // One refresh from home asks all six content areas to reload, in
                                // this order. Each list screen below is handed only its own
                                // refresh method.
                                viewModel.refreshContent()
                                viewModel.refreshRoutes()
                                viewModel.refreshGastronomy()
                                viewModel.refreshAccommodations()
                                viewModel.refreshEvents()
                                viewModel.refreshUsefulServices()
                            }
                        },
                        onSiteClick = remember(navController) { { id -> navController.navigate(Destination.Detail.createRoute(id)) } },
                        onRouteClick = remember(navController) { { id -> navController.navigate(Destination.RouteDetail.createRoute(id)) } },
                        onGastronomyClick = remember(navController) { { id -> navController.navigate(Destination.GastronomyDetail.createRoute(id)) } },
                        onAccommodationClick = remember(navController) { { id -> navController.navigate(Destination.AccommodationDetail.createRoute(id)) } },
                        onEventClick = remember(navController) { { id -> navController.navigate(Destination.EventDetail.createRoute(id)) } },
                        onOpenExplore = remember(viewModel, navController) {
                            {
                                // Calls clearExploreFilters before switching tabs, so Explore
                                // opens from that reset rather than from whatever filters it was
                                // last left with.
                                viewModel.clearExploreFilters()
                                navigateTo(navController, Destination.Explore)
                            }
                        },
                        onOpenMap = remember(navController) { { navigateTo(navController, Destination.Map) } },
                        onOpenNearby = remember(viewModel, navController) {
                            {
                                // The query and category are emptied and nearby mode turned on
                                // before navigating, so Explore composes with this state already
                                // in place.
                                viewModel.updateSearch("")
                                viewModel.selectCategory(null)
                                viewModel.updateNearbyMode(true)
                                navigateTo(navController, Destination.Explore)
                            }
                        },
                        onOpenRoutes = remember(navController) { { navigateTo(navController, Destination.Routes) } },
                        onOpenGastronomy = remember(navController) { { navigateTo(navController, Destination.Gastronomy) } },
                        onOpenAccommodation = remember(navController) { { navigateTo(navController, Destination.Accommodation) } },
                        onOpenEvents = remember(navController) { { navigateTo(navController, Destination.Events) } },
                        onOpenServices = remember(navController) { { navigateTo(navController, Destination.Services) } },
                        onCategorySelected = remember(viewModel, navController) {
                            { category ->
                                viewModel.updateSearch("")
                                // The reverse of onOpenNearby: after the query is emptied, nearby
                                // mode is switched off and the chosen category is set, then
                                // Explore is opened as a tab.
                                viewModel.updateNearbyMode(false)
                                viewModel.selectCategory(category)
                                navigateTo(navController, Destination.Explore)
                            }
                        }
                    )
                }
                composable(Destination.Explore.route) {
                    // filteredSites() is called here, so it is evaluated again on every
                    // recomposition of this entry rather than held as a value. Requesting and
                    // refreshing location share the same RefreshLocationReference.
                    ExploreScreen(
                        results = viewModel.filteredSites(),
                        searchQuery = viewModel.searchQuery,
                        selectedCategory = viewModel.selectedCategory,
                        nearbyMode = viewModel.nearbyMode,
                        locationState = viewModel.locationState,
                        onSearchChange = remember(viewModel) { viewModel::updateSearch },
                        onCategorySelect = remember(viewModel) { viewModel::selectCategory },
                        onToggleNearby = remember(viewModel) { viewModel::updateNearbyMode },
                        onRequestLocation = remember(viewModel) { RefreshLocationReference(viewModel) },
                        onOpenLocationSettings = remember(viewModel) { viewModel::openDeviceLocationSettings },
                        onOpenAppSettings = remember(viewModel) { viewModel::openAppLocationSettings },
                        onRefreshLocation = remember(viewModel) { RefreshLocationReference(viewModel) },
                        onClearLocation = remember(viewModel) { viewModel::clearLocation },
                        onToggleFavorite = remember(viewModel) { viewModel::toggleFavorite },
                        onSiteClick = remember(navController) { { id -> navController.navigate(Destination.Detail.createRoute(id)) } },
                        distanceForSite = remember(viewModel) { DistanceToSiteReference(viewModel) },
                        isFavorite = remember(viewModel) { IsFavoriteReference(viewModel) },
                        onLocationUnavailable = remember(viewModel) { MarkLocationUnavailableReference(viewModel) },
                        onClearFilters = remember(viewModel) { ClearExploreFiltersReference(viewModel) }
                    )
                }
                // The map receives the full site list rather than Explore's filtered results, plus
                // the user location and a distance function per site.
                composable(Destination.Map.route) {
                    MapScreen(
                        sites = viewModel.allSites,
                        userLocation = viewModel.userLocation,
                        locationState = viewModel.locationState,
                        distanceForSite = remember(viewModel) { DistanceToSiteReference(viewModel) },
                        onRefreshLocation = remember(viewModel) { RefreshLocationReference(viewModel) },
                        onLocationUnavailable = remember(viewModel) { MarkLocationUnavailableReference(viewModel) },
                        onOpenSite = remember(navController) { { id -> navController.navigate(Destination.Detail.createRoute(id)) } }
                    )
                }
                // Each list screen gets its items, its sync state and its own refresh. Opening an
                // item pushes a route built with createRoute on top of the list, so Back returns
                // to the list.
                composable(Destination.Gastronomy.route) {
                    GastronomyScreen(
                        items = viewModel.gastronomyItems,
                        syncState = viewModel.gastronomySyncState,
                        onRefreshClick = remember(viewModel) { viewModel::refreshGastronomy },
                        onItemClick = remember(navController) { { id -> navController.navigate(Destination.GastronomyDetail.createRoute(id)) } }
                    )
                }
                composable(Destination.Accommodation.route) {
                    AccommodationScreen(
                        items = viewModel.accommodationItems,
                        syncState = viewModel.accommodationSyncState,
                        onRefresh = remember(viewModel) { viewModel::refreshAccommodations },
                        onOpenItem = remember(navController) { { id -> navController.navigate(Destination.AccommodationDetail.createRoute(id)) } }
                    )
                }
                composable(Destination.Events.route) {
                    EventScreen(
                        items = viewModel.eventItems,
                        syncState = viewModel.eventSyncState,
                        onRefresh = remember(viewModel) { viewModel::refreshEvents },
                        onOpenItem = remember(navController) { { id -> navController.navigate(Destination.EventDetail.createRoute(id)) } }
                    )
                }
                // Routes is one of the bar's five tabs. Gastronomy, accommodation and events are
                // reached only from Home and More.
                composable(Destination.Routes.route) {
                    RouteScreen(
                        items = viewModel.routeItems,
                        syncState = viewModel.routeSyncState,
                        onRefresh = remember(viewModel) { viewModel::refreshRoutes },
                        onOpenItem = remember(navController) { { id -> navController.navigate(Destination.RouteDetail.createRoute(id)) } }
                    )
                }
                // More only navigates. Each button goes through navigateTo, so the target replaces
                // More above Home, and the bar keeps More highlighted on these five routes.
                composable(Destination.More.route) {
                    MoreScreen(
                        onGastronomy = remember(navController) { { navigateTo(navController, Destination.Gastronomy) } },
                        onAccommodation = remember(navController) { { navigateTo(navController, Destination.Accommodation) } },
                        onEvents = remember(navController) { { navigateTo(navController, Destination.Events) } },
                        onServices = remember(navController) { { navigateTo(navController, Destination.Services) } },
                        onFavorites = remember(navController) { { navigateTo(navController, Destination.Favorites) } }
                    )
                }
                // Services shows distances, so it gets the same location request, settings and
                // unavailable callbacks as Explore, with its own distance function for services.
                composable(Destination.Services.route) {
                    ServicesScreen(
                        items = viewModel.usefulServiceItems,
                        syncState = viewModel.usefulServiceSyncState,
                        locationState = viewModel.locationState,
                        onRefreshClick = remember(viewModel) { viewModel::refreshUsefulServices },
                        onRequestLocation = remember(viewModel) { RefreshLocationReference(viewModel) },
                        onOpenDeviceSettings = remember(viewModel) { viewModel::openDeviceLocationSettings },
                        onOpenAppSettings = remember(viewModel) { viewModel::openAppLocationSettings },
                        distanceForService = remember(viewModel) { DistanceToServiceReference(viewModel) },
                        onLocationUnavailable = remember(viewModel) { MarkLocationUnavailableReference(viewModel) }
                    )
                }
                // Sites opened from Favorites are pushed on top of it. Its explore button resets
                // the filters, as the home shortcut does, before switching to Explore.
                composable(Destination.Favorites.route) {
                    FavoritesScreen(
                        sites = viewModel.favoriteSites,
                        onToggleFavorite = remember(viewModel) { viewModel::toggleFavorite },
                        onOpenSite = remember(navController) { { id -> navController.navigate(Destination.Detail.createRoute(id)) } },
                        onExplore = remember(viewModel, navController) {
                            {
                                viewModel.clearExploreFilters()
                                navigateTo(navController, Destination.Explore)
                            }
                        }
                    )
                }
                // The argument name must match the placeholder in Destination.Detail.route. A
                // missing argument is read as an empty string instead of null.
                composable(
                    route = Destination.Detail.route,
                    arguments = listOf(navArgument("siteId") { type = NavType.StringType })
                ) { entry ->
                    val siteId = entry.arguments?.getString("siteId").orEmpty()
                    // Remembered per viewModel, so the same distance function is reused while this
                    // entry stays composed.
                    val distanceForSite = remember(viewModel) { DistanceToSiteReference(viewModel) }
                    // getSite can return null, and then distanceKm is null as well. The favourite
                    // toggle is keyed on siteId, so it is rebuilt if the id changes. The map
                    // button uses navigateTo, which pops this detail off the stack, so Back from
                    // the map leads to Home.
                    SiteDetailScreen(
                        site = viewModel.getSite(siteId),
                        distanceKm = viewModel.getSite(siteId)?.let(distanceForSite),
                        isFavorite = viewModel.isFavorite(siteId),
                        onBackClick = remember(navController) { { navController.popBackStack() } },
                        onFavoriteClick = remember(viewModel, siteId) { { viewModel.toggleFavorite(siteId) } },
                        onOpenMapClick = remember(navController) { { navigateTo(navController, Destination.Map) } }
                    )
                }
                // The four item detail routes all use the argument name itemId, each under its own
                // route pattern. These screens offer only a way back.
                composable(
                    route = Destination.AccommodationDetail.route,
                    arguments = listOf(navArgument("itemId") { type = NavType.StringType })
                ) { entry ->
                    val itemId = entry.arguments?.getString("itemId").orEmpty()
                    AccommodationDetailScreen(
                        item = viewModel.getAccommodation(itemId),
                        onBack = remember(navController) { { navController.popBackStack() } }
                    )
                }
                composable(
                    route = Destination.EventDetail.route,
                    arguments = listOf(navArgument("itemId") { type = NavType.StringType })
                ) { entry ->
                    val itemId = entry.arguments?.getString("itemId").orEmpty()
                    EventDetailScreen(
                        item = viewModel.getEvent(itemId),
                        onBack = remember(navController) { { navController.popBackStack() } }
                    )
                }
                composable(
                    route = Destination.RouteDetail.route,
                    arguments = listOf(navArgument("itemId") { type = NavType.StringType })
                ) { entry ->
                    val itemId = entry.arguments?.getString("itemId").orEmpty()
                    // Opening a site from a route pushes the site detail on top, so Back returns
                    // to this route detail rather than to Home.
                    RouteDetailScreen(
                        route = viewModel.getRoute(itemId),
                        onBack = remember(navController) { { navController.popBackStack() } },
                        onOpenSite = remember(navController) { { siteId -> navController.navigate(Destination.Detail.createRoute(siteId)) } }
                    )
                }
                // This route pattern is one of the five that hide the bottom bar.
                composable(
                    route = Destination.GastronomyDetail.route,
                    arguments = listOf(navArgument("itemId") { type = NavType.StringType })
                ) { entry ->
                    val itemId = entry.arguments?.getString("itemId").orEmpty()
                    GastronomyDetailScreen(
                        item = viewModel.getGastronomyItem(itemId),
                        onBack = remember(navController) { { navController.popBackStack() } }
                    )
                }
            }
        }
        // The overlay starts visible, so AnimatedVisibility shows it at once without the enter
        // fade. Only the fade-out is seen, when the flag clears.
        AnimatedVisibility(
            visible = showSplash,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            LaunchScreen()
        }
    }
}

/**
 * The bottom bar's onNavigate comes here too (through NavigateToReference), so screens opened from
 * a button behave like tab switches.
 */
internal fun navigateTo(navController: NavHostController, destination: Destination) {
    // Pops everything above Home and saves its state. launchSingleTop prevents a second copy when
    // the target is already on top. restoreState brings back what was saved for the target.
    // Example: Home, then Explore, then a site detail, then the Map tab leaves the stack as Home,
    // Map. Tapping Explore later restores Explore with the detail still on top.
    navController.navigate(destination.route) {
        popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * Static overlay with a gold disc, the title and a dimmer subtitle centred on a green background.
 * It takes no inputs and holds no state.
 */
@Composable
internal fun LaunchScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(GrauGreen),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Surface(
                modifier = Modifier.size(76.dp),
                shape = CircleShape,
                color = GrauGold
            ) {}
            Spacer(modifier = Modifier.height(18.dp))
            Text(
                text = "DESCUBRE GRAU",
                color = Color.White,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.headlineMedium
            )
            Spacer(modifier = Modifier.height(6.dp))
            // White at 0.68 alpha makes the subtitle read as secondary to the title.
            Text(
                text = "Apurímac · Perú",
                color = Color.White.copy(alpha = 0.68f),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Floating, pill-shaped bar of five fixed tabs. It only reports the tapped Destination and leaves
 * back stack handling to onNavigate.
 */
@Composable
private fun GrauBottomBar(currentRoute: String?, onNavigate: (Destination) -> Unit) {
    // navigationBarsPadding lifts the bar above the system navigation bar, which is needed because
    // the Scaffold's content insets are zero. The outer margin is transparent, so the cream
    // Scaffold container shows around the pill.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent)
            .navigationBarsPadding()
            .padding(horizontal = 14.dp, vertical = 9.dp)
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(28.dp),
            color = Color.White,
            shadowElevation = 10.dp
        ) {
            // Every child below takes weight 1f, so the five cells share the row's width equally.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only these five routes can be selected by exact match. For example, on Favorites
                // the current route is in More's set, so More alone is highlighted. A route
                // outside both lists selects nothing, and a null route does the same.
                listOf(
                    Destination.Home,
                    Destination.Explore,
                    Destination.Map,
                    Destination.Routes,
                    Destination.More
                ).forEach { destination ->
                    // "More" stays highlighted while one of the screens it opens is shown.
                    val selected =
                        currentRoute == destination.route ||
                            (destination == Destination.More && currentRoute in setOf(
                                Destination.Gastronomy.route,
                                Destination.Accommodation.route,
                                Destination.Events.route,
                                Destination.Services.route,
                                Destination.Favorites.route
                            ))
                    // clip comes before clickable, so the press ripple is bounded by the rounded
                    // cell. padding comes after clickable, so the vertical padding is part of the
                    // touch area. The click lambda is remembered per onNavigate and destination
                    // pair.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(18.dp))
                            .clickable(
                                onClick = remember(onNavigate, destination) { { onNavigate(destination) } }
                            )
                            .padding(vertical = 7.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // A selected tab's circle grows from 34dp to 40dp and gets a green fill.
                        // An unselected tab stays transparent.
                        Box(
                            modifier = Modifier
                                .size(if (selected) 40.dp else 34.dp)
                                .clip(CircleShape)
                                .background(
                                    if (selected) GrauGreen else Color.Transparent
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // The label doubles as the content description, so screen readers
                            // announce the tab's name. Size and tint follow selection: gold on
                            // green when selected, mist otherwise.
                            Icon(
                                imageVector = destination.icon,
                                contentDescription = destination.label,
                                modifier = Modifier.size(if (selected) 21.dp else 19.dp),
                                tint = if (selected) GrauGold else GrauMist
                            )
                        }
                    }
                }
            }
        }
    }
}
