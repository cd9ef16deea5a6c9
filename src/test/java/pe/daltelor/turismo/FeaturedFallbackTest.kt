/*
 * Builds MainViewModel straight on the Robolectric application and checks how its featured lists
 * are picked. With the default data, exactly the items flagged as featured are chosen. The test
 * then writes every data file again with each item doubled and unflagged, starts a StandInServer
 * on that folder, and expects each featured list to equal the first four items of its section.
 * standIn is the outer rule and the TemporaryFolder the inner one.
 */
package pe.daltelor.turismo

import android.os.Looper
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pe.daltelor.turismo.model.ContentSyncState
import pe.daltelor.turismo.stubs.StandInServer

/** MainViewModel's featured lists: the flagged items when any are flagged, else the first four. */
@RunWith(RobolectricTestRunner::class)
class FeaturedFallbackTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val folder = TemporaryFolder()

    /**
     * Polls until no section is SYNCING or WAIT_LIMIT_MILLIS has passed. It idles the paused
     * Robolectric main looper each time so that posted results run, and sleeps 20 ms between
     * checks. The closing assertion makes a timeout or a failed load fail here rather than in the
     * featured checks.
     */
    private fun loadedViewModel(): MainViewModel {
        val viewModel = MainViewModel(RuntimeEnvironment.getApplication())
        val deadline = System.currentTimeMillis() + WAIT_LIMIT_MILLIS
        while (viewModel.syncStates.any { it == ContentSyncState.SYNCING } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(List(6) { ContentSyncState.ONLINE }, viewModel.syncStates)
        return viewModel
    }

    @Test
    fun flaggedItemsAreFeaturedElseTheFirstFour() {
        val flagged = loadedViewModel()
        assertEquals(setOf("laguna-lliullita", "bosque-piedras-manzanani"), flagged.featuredSites.map { it.id }.toSet())
        assertEquals(listOf("rt-1"), flagged.featuredRoutes.map { it.id })
        assertEquals(listOf("gas-1"), flagged.featuredGastronomy.map { it.id })
        assertEquals(listOf("acc-1"), flagged.featuredAccommodations.map { it.id })
        assertEquals(listOf("evt-1"), flagged.featuredEvents.map { it.id })

        // The same data twice over with no flags, so every section has more than four items.
        val dataDir = folder.newFolder()
        // listFiles returns null when the path is not a directory, so the !! fails the test if
        // stubs/data is missing from the working directory.
        File("stubs/data").listFiles()!!.forEach { file ->
            val items = JSONArray(file.readText())
            val doubled = JSONArray()
            for (suffix in listOf("", "-b")) {
                for (index in 0 until items.length()) {
                    // A copy parsed from the text is required. Without it the same object would go
                    // in twice and the "-b" pass would rename both entries, while the copy turns
                    // "laguna-lliullita" into "laguna-lliullita" and "laguna-lliullita-b".
                    val item = JSONObject(items.getJSONObject(index).toString())
                    // Every item gets featured set to false, so no section has a flag and the
                    // first-four fallback is the only path left.
                    item.put("featured", false).put("id", item.getString("id") + suffix).put("name", item.getString("name") + suffix)
                    doubled.put(item)
                }
            }
            File(dataDir, file.name).writeText(doubled.toString())
        }
        // The server is started only after all files are written, and it is stopped in finally, so
        // a failed assertion does not leave it running.
        val server = StandInServer(dataDir).start()
        try {
            val unflagged = loadedViewModel()
            // 10 and 6 are twice the original 5 sites and 3 items per section, which confirms that
            // the view model loaded the doubled files.
            assertEquals(listOf(10, 6, 6, 6, 6), listOf(unflagged.allSites, unflagged.routeItems, unflagged.gastronomyItems, unflagged.accommodationItems, unflagged.eventItems).map { it.size })
            // take(4) keeps the section's own order, so the featured list must also keep that
            // order.
            assertEquals(unflagged.allSites.take(4).map { it.id }, unflagged.featuredSites.map { it.id })
            assertEquals(unflagged.routeItems.take(4).map { it.id }, unflagged.featuredRoutes.map { it.id })
            assertEquals(unflagged.gastronomyItems.take(4).map { it.id }, unflagged.featuredGastronomy.map { it.id })
            assertEquals(unflagged.accommodationItems.take(4).map { it.id }, unflagged.featuredAccommodations.map { it.id })
            assertEquals(unflagged.eventItems.take(4).map { it.id }, unflagged.featuredEvents.map { it.id })
        } finally {
            server.stop()
        }
    }
}
