/*
 * Builds MainViewModel and DeviceLocationProvider straight on the Robolectric application, and
 * controls location through permissions and the shadow LocationManager. The tests cover how
 * filteredSites searches, narrows by category and sorts in nearby mode. They also cover the view
 * model's IDLE, LOADING, READY and UNAVAILABLE states, the provider's fallback to the last known
 * fix, and distanceKm. Robolectric's main looper is paused, so each fetch only delivers after it
 * is idled.
 */
package pe.daltelor.turismo

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pe.daltelor.turismo.location.DeviceLocationProvider
import pe.daltelor.turismo.model.ContentSyncState
import pe.daltelor.turismo.model.DeviceLocationState
import pe.daltelor.turismo.model.GeoPoint
import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.ui.util.distanceKm

/** MainViewModel's filteredSites and location rules, DeviceLocationProvider, and distanceKm. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Getters, so each use reads the current application and its shadows. The LocationManager
     * shadow is where the tests switch location off and set the last known fix.
     */
    private val application get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = shadowOf(application.getSystemService(LocationManager::class.java))
    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    /**
     * Same polling as elsewhere, but on the single contentSyncState, with the closing assertion
     * requiring ONLINE.
     */
    private fun loadedViewModel(): MainViewModel {
        val viewModel = MainViewModel(application)
        val deadline = System.currentTimeMillis() + WAIT_LIMIT_MILLIS
        while (viewModel.contentSyncState == ContentSyncState.SYNCING && System.currentTimeMillis() < deadline) {
            mainLooper.idle()
            Thread.sleep(20)
        }
        assertEquals(ContentSyncState.ONLINE, viewModel.contentSyncState)
        return viewModel
    }

    @Test
    fun filteredSitesRules() {
        val viewModel = loadedViewModel()
        // Reads the list afresh on each call, so every assertion sees the filters as they stand at
        // that moment.
        fun ids() = viewModel.filteredSites().map { it.id }
        // The order of the sites with no filters at all.
        val all = listOf("bosque-piedras-manzanani", "laguna-lliullita", "mirador-chuquibambilla", "puente-san-nicolas", "templo-ayrihuanca")

        // A search made only of spaces counts as no search and keeps every site.
        viewModel.updateSearch("   ")
        assertEquals(all, ids())
        viewModel.updateSearch("LAGUNA")
        assertEquals(listOf("laguna-lliullita"), ids())
        // The description ("…del Vilcabamba") of the Mirador is not searched; category narrows the match.
        viewModel.updateSearch("vilcabamba")
        assertEquals(listOf("puente-san-nicolas"), ids())
        // Search and category combine. "colonial" with CULTURE leaves two sites, and the same
        // search with ARCHAEOLOGY leaves none.
        viewModel.updateSearch("colonial")
        viewModel.selectCategory(SiteCategory.CULTURE)
        assertEquals(listOf("puente-san-nicolas", "templo-ayrihuanca"), ids())
        viewModel.selectCategory(SiteCategory.ARCHAEOLOGY)
        assertEquals(emptyList<String>(), ids())

        // Nearby mode without permission fetches nothing and keeps the order.
        viewModel.clearExploreFilters()
        viewModel.updateNearbyMode(true)
        // Idling lets any posted work run, yet the state stays IDLE because no permission was
        // granted.
        mainLooper.idle()
        assertEquals(DeviceLocationState.IDLE, viewModel.locationState)
        assertEquals(all, ids())

        // With a fix: nearest first, the site without coordinates last.
        grantLocationWithFix(-14.0, -72.6)
        // A granted permission alone does not fetch anything; refreshLocation starts the fetch and
        // the idle delivers it.
        viewModel.refreshLocation()
        mainLooper.idle()
        val byDistance = listOf("puente-san-nicolas", "templo-ayrihuanca", "laguna-lliullita", "bosque-piedras-manzanani", "mirador-chuquibambilla")
        assertEquals(byDistance, ids())
        // Clearing the filters keeps the location, so nearby mode sorts again at once.
        viewModel.clearExploreFilters()
        // Clearing also turns nearby mode off, so the default order comes back.
        assertEquals(all, ids())
        viewModel.updateNearbyMode(true)
        // No refreshLocation is needed, because the kept point sorts the list as soon as nearby
        // mode is on.
        assertEquals(byDistance, ids())
    }

    @Test
    fun locationRules() {
        val viewModel = loadedViewModel()
        val site = viewModel.allSites.first { it.id == "templo-ayrihuanca" }
        simulateFix(-14.12, -72.615)
        // No permission: IDLE and no fetch, although a fix is at hand.
        viewModel.refreshLocation()
        mainLooper.idle()
        assertEquals(DeviceLocationState.IDLE, viewModel.locationState)
        assertNull(viewModel.userLocation)

        // Approximate location alone is enough; a fix gives READY with its accuracy.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        viewModel.refreshLocation()
        // LOADING is set at once, and the fix arrives only when the main looper runs.
        assertEquals(DeviceLocationState.LOADING, viewModel.locationState)
        mainLooper.idle()
        assertEquals(DeviceLocationState.READY, viewModel.locationState)
        // The third GeoPoint value is the fix's accuracy, 12f here.
        assertEquals(GeoPoint(-14.12, -72.615, 12f), viewModel.userLocation)
        // The fix lies about 0.53 km from the temple, within 0.01 km.
        assertEquals(0.53, viewModel.distanceTo(site)!!, 0.01)

        // No fix (location switched off): UNAVAILABLE, and the last point is kept.
        locationManager.setLocationEnabled(false)
        viewModel.refreshLocation()
        mainLooper.idle()
        assertEquals(DeviceLocationState.UNAVAILABLE, viewModel.locationState)
        // A failed fetch changes only the state; the previous point is kept for distances.
        assertEquals(GeoPoint(-14.12, -72.615, 12f), viewModel.userLocation)

        // clearLocation resets both the state and the point, so distanceTo then returns null.
        viewModel.clearLocation()
        assertEquals(DeviceLocationState.IDLE, viewModel.locationState)
        assertNull(viewModel.userLocation)
        assertNull(viewModel.distanceTo(site))
    }

    @Test
    fun deviceLocationProviderFallsBackToTheLastKnownFix() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val provider = DeviceLocationProvider(application)
        var calls = 0
        var result: GeoPoint? = null
        // The callback counts its calls, so the test can check that each fetch reports exactly
        // once.
        val callback = { point: GeoPoint? -> calls++; result = point }

        // A stale fix without accuracy: no current fix comes, so after the wait the last known one is used.
        mainLooper.idleFor(Duration.ofSeconds(20))
        // No accuracy is set on this Location, which is why the result carries null as its
        // accuracy.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -14.0
            longitude = -72.9
            elapsedRealtimeNanos = 0
        })
        provider.fetchCurrentLocation(callback)
        mainLooper.idle()
        // Running only the tasks due now gives no callback, so the provider is still waiting.
        assertEquals(0, calls)
        // After 31 more seconds the fallback has run and the callback has fired once with the last
        // known fix.
        mainLooper.idleFor(Duration.ofSeconds(31))
        assertEquals(1, calls)
        assertEquals(GeoPoint(-14.0, -72.9, null), result)

        // No fix at all gives null.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        provider.fetchCurrentLocation(callback)
        mainLooper.idleFor(Duration.ofSeconds(31))
        // The count goes up by exactly one, so the first fetch did not report again.
        assertEquals(2, calls)
        assertNull(result)
    }

    @Test
    fun distanceKmIsTheGreatCircleDistanceAndNeedsBothCoordinates() {
        // One degree of latitude gives 111.1949 km, the arc for a 6371 km radius (6371 × π / 180).
        assertEquals(111.1949, distanceKm(GeoPoint(-14.0, -72.0), -13.0, -72.0), 0.001)
        // At 60° latitude one degree of longitude is about half that, 55.5969 km.
        assertEquals(55.5969, distanceKm(GeoPoint(60.0, 0.0), 60.0, 1.0), 0.001)
        // From the equator to the pole is a quarter circle, 6371 × π / 2 ≈ 10007.543 km.
        assertEquals(10007.543, distanceKm(GeoPoint(0.0, 0.0), 90.0, 0.0), 0.001)

        // Only the site's latitude and longitude bear on distanceKm; the other arguments just fill
        // the constructor.
        val site = TouristSite("s", "S", "D", SiteCategory.NATURE, "E", "short", "long", "tip", latitude = 60.0, longitude = 1.0)
        assertEquals(55.5969, distanceKm(GeoPoint(60.0, 0.0), site)!!, 0.001)
        // The result is null as soon as either coordinate is missing.
        assertNull(distanceKm(GeoPoint(60.0, 0.0), site.copy(latitude = null)))
        assertNull(distanceKm(GeoPoint(60.0, 0.0), site.copy(longitude = null)))
    }
}
