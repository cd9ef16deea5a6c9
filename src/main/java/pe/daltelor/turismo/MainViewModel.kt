/*
 * Keeps six content lists (attractions, gastronomy, accommodations, events, routes and useful
 * services) as Compose state, along with the explore filters, the device location and the favorite
 * ids. Each list is first restored from JSON cached in shared preferences and then refreshed
 * through its API client on one background thread. Every result is posted back to the main looper
 * before any state changes. A successful fetch replaces the list, marks it ONLINE and stores the
 * raw JSON for the next launch, while a failure keeps the current list and only reports CACHED or
 * LOCAL. Screens read derived views such as featured lists, filtered sites and distances from the
 * last location fix.
 */
package pe.daltelor.turismo

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import java.util.concurrent.Executors
import pe.daltelor.turismo.data.ApiAccommodationClient
import pe.daltelor.turismo.data.ApiEventClient
import pe.daltelor.turismo.data.ApiGastronomyClient
import pe.daltelor.turismo.data.ApiRouteClient
import pe.daltelor.turismo.data.ApiTourismClient
import pe.daltelor.turismo.data.ApiUsefulServiceClient
import pe.daltelor.turismo.data.mapRemoteAttractions
import pe.daltelor.turismo.location.DeviceLocationProvider
import pe.daltelor.turismo.model.Accommodation
import pe.daltelor.turismo.model.ContentSyncState
import pe.daltelor.turismo.model.DeviceLocationState
import pe.daltelor.turismo.model.GastronomyItem
import pe.daltelor.turismo.model.GeoPoint
import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.TourismEvent
import pe.daltelor.turismo.model.TourismRoute
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.model.UsefulService
import pe.daltelor.turismo.ui.util.distanceKm

/**
 * Extends AndroidViewModel so the application context is available for preferences, location
 * lookups and launching settings screens without holding an activity.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val apiClient = ApiTourismClient()
    private val gastronomyClient = ApiGastronomyClient()
    private val accommodationClient = ApiAccommodationClient()
    private val eventClient = ApiEventClient()
    private val routeClient = ApiRouteClient()
    private val usefulServiceClient = ApiUsefulServiceClient()
    /**
     * A single preferences file holds the favorite ids and a cache/timestamp pair for each of the
     * six lists, and every write goes through apply().
     */
    private val preferences = application.getSharedPreferences("descubre_grau", Context.MODE_PRIVATE)
    private val locationProvider = DeviceLocationProvider(application)
    /**
     * One thread runs all fetches in submission order, so the six requests queued by init run one
     * after another and a slow endpoint delays every list behind it.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Fetch results are posted through this handler so state assignments happen on the main
     * thread, the same thread the UI reads them from.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The backing lists are private and always replaced whole, never mutated, so each assignment
     * is one state change that the read-only getters below expose.
     */
    private var sites by mutableStateOf<List<TouristSite>>(emptyList())
    private var gastronomy by mutableStateOf<List<GastronomyItem>>(emptyList())
    private var accommodations by mutableStateOf<List<Accommodation>>(emptyList())
    private var events by mutableStateOf<List<TourismEvent>>(emptyList())
    private var routes by mutableStateOf<List<TourismRoute>>(emptyList())
    private var usefulServices by mutableStateOf<List<UsefulService>>(emptyList())
    /**
     * Each sync state starts as LOCAL, becomes CACHED after a successful restore and SYNCING while
     * a fetch is queued. It ends as ONLINE on success, or on failure as CACHED or LOCAL depending
     * on whether a cache key exists.
     */
    var contentSyncState by mutableStateOf(ContentSyncState.LOCAL)
        private set
    var gastronomySyncState by mutableStateOf(ContentSyncState.LOCAL)
        private set
    var accommodationSyncState by mutableStateOf(ContentSyncState.LOCAL)
        private set
    var eventSyncState by mutableStateOf(ContentSyncState.LOCAL)
        private set
    var routeSyncState by mutableStateOf(ContentSyncState.LOCAL)
        private set
    var usefulServiceSyncState by mutableStateOf(ContentSyncState.LOCAL)
        private set
    /**
     * Set only from the attraction list, as the size of the mapped result from either the cache or
     * the network.
     */
    var serverManagedCount by mutableIntStateOf(0)
        private set
    var searchQuery by mutableStateOf("")
        private set
    var selectedCategory by mutableStateOf<SiteCategory?>(null)
        private set
    var nearbyMode by mutableStateOf(false)
        private set
    var userLocation by mutableStateOf<GeoPoint?>(null)
        private set
    var locationState by mutableStateOf(DeviceLocationState.IDLE)
        private set
    /**
     * Loaded once from the stored string set and copied into a snapshot list so that toggles
     * recompose the UI. Ids come out of a set, so their order is unspecified.
     */
    private val favoriteIds = mutableStateListOf<String>().apply {
        addAll(preferences.getStringSet(KEY_FAVORITES, emptySet()).orEmpty())
    }

    /**
     * Restores run before refreshes so cached data shows immediately, and the SYNCING set by each
     * refresh then overrides CACHED. Location is requested here only if permission is already
     * granted, otherwise locationState stays IDLE.
     */
    init {
        restoreCachedContent()
        restoreCachedGastronomy()
        restoreCachedAccommodations()
        restoreCachedEvents()
        restoreCachedRoutes()
        restoreCachedUsefulServices()
        refreshContent()
        refreshGastronomy()
        refreshAccommodations()
        refreshEvents()
        refreshRoutes()
        refreshUsefulServices()
        if (locationProvider.hasPermission()) {
            refreshLocation()
        }
    }

    /**
     * When no site is flagged, the first four are shown instead: with ten unflagged sites the
     * result is sites 0 to 3, and an empty list gives an empty result.
     */
    val featuredSites: List<TouristSite>
        get() = sites.filter { it.isFeatured }.ifEmpty { sites.take(4) }

    val allSites: List<TouristSite>
        get() = sites

    /**
     * Keeps the order of sites, not the order of favoriting. Ids whose site is absent from the
     * current list are simply not shown but remain stored.
     */
    val favoriteSites: List<TouristSite>
        get() = sites.filter { favoriteIds.contains(it.id) }

    val gastronomyItems: List<GastronomyItem>
        get() = gastronomy

    val featuredGastronomy: List<GastronomyItem>
        get() = gastronomy.filter { it.featured }.ifEmpty { gastronomy.take(4) }

    val accommodationItems: List<Accommodation>
        get() = accommodations

    val featuredAccommodations: List<Accommodation>
        get() = accommodations.filter { it.featured }.ifEmpty { accommodations.take(4) }

    val eventItems: List<TourismEvent>
        get() = events

    val featuredEvents: List<TourismEvent>
        get() = events.filter { it.featured }.ifEmpty { events.take(4) }

    val routeItems: List<TourismRoute>
        get() = routes

    val featuredRoutes: List<TourismRoute>
        get() = routes.filter { it.featured }.ifEmpty { routes.take(4) }

    val usefulServiceItems: List<UsefulService>
        get() = usefulServices

    /**
     * Each lookup scans linearly and returns the first id match, or null while the matching list
     * is still empty or lacks that id.
     */
    fun getSite(id: String): TouristSite? = sites.firstOrNull { it.id == id }
    fun getGastronomyItem(id: String): GastronomyItem? = gastronomy.firstOrNull { it.id == id }
    fun getAccommodation(id: String): Accommodation? = accommodations.firstOrNull { it.id == id }
    fun getEvent(id: String): TourismEvent? = events.firstOrNull { it.id == id }
    fun getRoute(id: String): TourismRoute? = routes.firstOrNull { it.id == id }

    /**
     * SYNCING is set on the caller's thread before the fetch is queued, and the Result is unpacked
     * only inside the main-thread post.
     */
    fun refreshContent() {
        contentSyncState = ContentSyncState.SYNCING
        executor.execute {
            val result = apiClient.fetchAttractions()
            mainHandler.post {
                result.onSuccess { payload ->
                    sites = mapRemoteAttractions(payload.attractions)
                    // Counted after mapping, so it reflects what mapRemoteAttractions returned
                    // rather than the raw payload size.
                    serverManagedCount = sites.size
                    contentSyncState = ContentSyncState.ONLINE
                    preferences.edit()
                        .putString(KEY_API_CACHE, payload.rawJson)
                        .putLong(KEY_LAST_SYNC, System.currentTimeMillis())
                        .apply()
                }.onFailure {
                    // A failure leaves sites untouched, so a list restored from cache or from an
                    // earlier success keeps showing and only the status changes.
                    contentSyncState = if (preferences.contains(KEY_API_CACHE)) ContentSyncState.CACHED else ContentSyncState.LOCAL
                }
            }
        }
    }

    /**
     * Runs synchronously during construction. A missing or blank cache returns early and leaves
     * the state LOCAL, and a parse exception is swallowed by runCatching, leaving the list empty.
     */
    private fun restoreCachedContent() {
        val cached = preferences.getString(KEY_API_CACHE, null).orEmpty()
        if (cached.isBlank()) return
        runCatching { apiClient.parseAttractions(cached) }.onSuccess { attractions ->
            sites = mapRemoteAttractions(attractions)
            serverManagedCount = sites.size
            contentSyncState = ContentSyncState.CACHED
        }
    }

    /**
     * Follows the same fetch, post, replace and cache pattern as refreshContent, with its own
     * cache and timestamp keys and without a server-managed count.
     */
    fun refreshGastronomy() {
        gastronomySyncState = ContentSyncState.SYNCING
        executor.execute {
            val result = gastronomyClient.fetchPublished()
            mainHandler.post {
                result.onSuccess { payload ->
                    gastronomy = payload.items
                    gastronomySyncState = ContentSyncState.ONLINE
                    preferences.edit()
                        .putString(KEY_GASTRONOMY_CACHE, payload.rawJson)
                        .putLong(KEY_GASTRONOMY_LAST_SYNC, System.currentTimeMillis())
                        .apply()
                }.onFailure {
                    gastronomySyncState = if (preferences.contains(KEY_GASTRONOMY_CACHE)) ContentSyncState.CACHED else ContentSyncState.LOCAL
                }
            }
        }
    }

    private fun restoreCachedGastronomy() {
        val cached = preferences.getString(KEY_GASTRONOMY_CACHE, null).orEmpty()
        if (cached.isBlank()) return
        // A failed parse is ignored, so gastronomy stays empty and its state stays LOCAL until a
        // fetch succeeds.
        runCatching { gastronomyClient.parse(cached) }.onSuccess { items ->
            gastronomy = items
            gastronomySyncState = ContentSyncState.CACHED
        }
    }

    /**
     * Same pattern as refreshGastronomy, using the accommodation client and keys.
     */
    fun refreshAccommodations() {
        accommodationSyncState = ContentSyncState.SYNCING
        executor.execute {
            val result = accommodationClient.fetchPublished()
            mainHandler.post {
                result.onSuccess { payload ->
                    accommodations = payload.items
                    accommodationSyncState = ContentSyncState.ONLINE
                    preferences.edit()
                        .putString(KEY_ACCOMMODATIONS_CACHE, payload.rawJson)
                        .putLong(KEY_ACCOMMODATIONS_LAST_SYNC, System.currentTimeMillis())
                        .apply()
                }.onFailure {
                    accommodationSyncState = if (preferences.contains(KEY_ACCOMMODATIONS_CACHE)) ContentSyncState.CACHED else ContentSyncState.LOCAL
                }
            }
        }
    }

    private fun restoreCachedAccommodations() {
        val cached = preferences.getString(KEY_ACCOMMODATIONS_CACHE, null).orEmpty()
        if (cached.isBlank()) return
        runCatching { accommodationClient.parse(cached) }.onSuccess { items ->
            accommodations = items
            accommodationSyncState = ContentSyncState.CACHED
        }
    }

    /**
     * Same pattern as the other refreshes. The cached JSON is whatever this call returned, so
     * restoreCachedEvents later parses data from the same request.
     */
    fun refreshEvents() {
        eventSyncState = ContentSyncState.SYNCING
        executor.execute {
            val result = eventClient.fetchPublished(true)
            mainHandler.post {
                result.onSuccess { payload ->
                    events = payload.items
                    eventSyncState = ContentSyncState.ONLINE
                    preferences.edit()
                        .putString(KEY_EVENTS_CACHE, payload.rawJson)
                        .putLong(KEY_EVENTS_LAST_SYNC, System.currentTimeMillis())
                        .apply()
                }.onFailure {
                    eventSyncState = if (preferences.contains(KEY_EVENTS_CACHE)) ContentSyncState.CACHED else ContentSyncState.LOCAL
                }
            }
        }
    }

    private fun restoreCachedEvents() {
        val cached = preferences.getString(KEY_EVENTS_CACHE, null).orEmpty()
        if (cached.isBlank()) return
        runCatching { eventClient.parse(cached) }.onSuccess { items ->
            events = items
            eventSyncState = ContentSyncState.CACHED
        }
    }

    /**
     * Same pattern as the other refreshes, using the route client and keys.
     */
    fun refreshRoutes() {
        routeSyncState = ContentSyncState.SYNCING
        executor.execute {
            val result = routeClient.fetchPublished()
            mainHandler.post {
                result.onSuccess { payload ->
                    routes = payload.items
                    routeSyncState = ContentSyncState.ONLINE
                    preferences.edit()
                        .putString(KEY_ROUTES_CACHE, payload.rawJson)
                        .putLong(KEY_ROUTES_LAST_SYNC, System.currentTimeMillis())
                        .apply()
                }.onFailure {
                    routeSyncState = if (preferences.contains(KEY_ROUTES_CACHE)) ContentSyncState.CACHED else ContentSyncState.LOCAL
                }
            }
        }
    }

    private fun restoreCachedRoutes() {
        val cached = preferences.getString(KEY_ROUTES_CACHE, null).orEmpty()
        if (cached.isBlank()) return
        runCatching { routeClient.parse(cached) }.onSuccess { items ->
            routes = items
            routeSyncState = ContentSyncState.CACHED
        }
    }

    /**
     * Same pattern as the other refreshes, using the useful-service client and keys.
     */
    fun refreshUsefulServices() {
        usefulServiceSyncState = ContentSyncState.SYNCING
        executor.execute {
            val result = usefulServiceClient.fetchPublished()
            mainHandler.post {
                result.onSuccess { payload ->
                    usefulServices = payload.items
                    usefulServiceSyncState = ContentSyncState.ONLINE
                    preferences.edit()
                        .putString(KEY_USEFUL_SERVICES_CACHE, payload.rawJson)
                        .putLong(KEY_USEFUL_SERVICES_LAST_SYNC, System.currentTimeMillis())
                        .apply()
                }.onFailure {
                    usefulServiceSyncState = if (preferences.contains(KEY_USEFUL_SERVICES_CACHE)) ContentSyncState.CACHED else ContentSyncState.LOCAL
                }
            }
        }
    }

    private fun restoreCachedUsefulServices() {
        val cached = preferences.getString(KEY_USEFUL_SERVICES_CACHE, null).orEmpty()
        if (cached.isBlank()) return
        runCatching { usefulServiceClient.parse(cached) }.onSuccess { items ->
            usefulServices = items
            usefulServiceSyncState = ContentSyncState.CACHED
        }
    }

    /**
     * These setters only store the value, and filteredSites reads it each time it is called.
     */
    fun updateSearch(value: String) { searchQuery = value }
    fun selectCategory(category: SiteCategory?) { selectedCategory = category }
    /**
     * A location is fetched only when the mode is turned on, permission is granted and no fix
     * exists yet. An earlier fix is reused, and without one the mode stays on but sorting waits
     * until a location arrives.
     */
    fun updateNearbyMode(enabled: Boolean) {
        nearbyMode = enabled
        if (enabled && locationProvider.hasPermission() && userLocation == null) {
            refreshLocation()
        }
    }

    /**
     * Resets only the filters and leaves userLocation and locationState as they are.
     */
    fun clearExploreFilters() {
        searchQuery = ""
        selectedCategory = null
        nearbyMode = false
    }

    /**
     * Recomputed on every call. The query matches a substring of name, district or eyebrow
     * ignoring case, and a blank query such as "  " keeps every site. A null category keeps every
     * category.
     */
    fun filteredSites(): List<TouristSite> {
        val filtered = sites
            .filter { site -> searchQuery.isBlank() || site.name.contains(searchQuery, ignoreCase = true) || site.district.contains(searchQuery, ignoreCase = true) || site.eyebrow.contains(searchQuery, ignoreCase = true) }
            .filter { site -> selectedCategory == null || site.category == selectedCategory }

        val location = userLocation
        // sortedBy is stable, so sites at equal distances, and the sites with no distance that are
        // pushed last, keep the order the filters produced.
        return if (nearbyMode && location != null) {
            // Sites without a known distance go last.
            filtered.sortedBy { site -> distanceKm(location, site) ?: Double.MAX_VALUE }
        } else {
            // Without nearby mode or a fix, sites keep their source order.
            filtered
        }
    }

    /**
     * A null point marks the state UNAVAILABLE but keeps any previous userLocation, so earlier
     * distances stay visible.
     */
    fun refreshLocation() {
        if (!locationProvider.hasPermission()) {
            locationState = DeviceLocationState.IDLE
            return
        }
        locationState = DeviceLocationState.LOADING
        locationProvider.fetchCurrentLocation { point ->
            if (point != null) {
                userLocation = point
                locationState = DeviceLocationState.READY
            } else {
                locationState = DeviceLocationState.UNAVAILABLE
            }
        }
    }

    /**
     * Changes only the state and keeps userLocation, unlike clearLocation.
     */
    fun markLocationUnavailable() {
        locationState = DeviceLocationState.UNAVAILABLE
    }

    /**
     * Forgets the known location, so distances disappear until a new fix arrives.
     */
    fun clearLocation() {
        userLocation = null
        locationState = DeviceLocationState.IDLE
    }

    fun openDeviceLocationSettings() {
        startSettings(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * The "package:" URI opens this app's own details screen, where the user can grant the
     * location permission.
     */
    fun openAppLocationSettings() {
        val application = getApplication<Application>()
        startSettings(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${application.packageName}")))
    }

    private fun startSettings(intent: Intent) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        getApplication<Application>().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Returns null until a fix exists, and otherwise gives whatever distanceKm returns for the
     * site, which can also be null.
     */
    fun distanceTo(site: TouristSite): Double? =
        userLocation?.let { distanceKm(it, site) }

    /**
     * Returns null if there is no fix or if either coordinate of the service is missing. Only when
     * all three are present is the distance computed.
     */
    fun distanceToService(item: UsefulService): Double? =
        userLocation?.let { location -> item.latitude?.let { lat -> item.longitude?.let { lon -> distanceKm(location, lat, lon) } } }

    /**
     * Adding and removing toggle membership, and the whole set is rewritten after each change.
     * toSet() stores a separate copy rather than the live state list.
     */
    fun toggleFavorite(id: String) {
        if (favoriteIds.contains(id)) favoriteIds.remove(id) else favoriteIds.add(id)
        preferences.edit().putStringSet(KEY_FAVORITES, favoriteIds.toSet()).apply()
    }

    fun isFavorite(id: String): Boolean = favoriteIds.contains(id)

    /**
     * shutdownNow interrupts a running fetch and discards queued ones once the view model is
     * finished.
     */
    override fun onCleared() {
        executor.shutdownNow()
        super.onCleared()
    }

    /**
     * Renaming any key orphans data already stored under it, so that list starts again from an
     * empty, LOCAL state.
     */
    companion object {
        private const val KEY_FAVORITES = "favorite_ids"
        private const val KEY_API_CACHE = "api_attractions_cache_v1"
        private const val KEY_LAST_SYNC = "api_last_sync_ms"
        private const val KEY_GASTRONOMY_CACHE = "api_gastronomy_cache_v1"
        private const val KEY_GASTRONOMY_LAST_SYNC = "api_gastronomy_last_sync_ms"
        private const val KEY_ACCOMMODATIONS_CACHE = "api_accommodations_cache_v1"
        private const val KEY_ACCOMMODATIONS_LAST_SYNC = "api_accommodations_last_sync_ms"
        private const val KEY_EVENTS_CACHE = "api_events_cache_v1"
        private const val KEY_EVENTS_LAST_SYNC = "api_events_last_sync_ms"
        private const val KEY_ROUTES_CACHE = "api_routes_cache_v1"
        private const val KEY_ROUTES_LAST_SYNC = "api_routes_last_sync_ms"
        private const val KEY_USEFUL_SERVICES_CACHE = "api_useful_services_cache_v1"
        private const val KEY_USEFUL_SERVICES_LAST_SYNC = "api_useful_services_last_sync_ms"
    }
}
