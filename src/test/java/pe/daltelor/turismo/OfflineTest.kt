/*
 * Checks what each content section shows when the server cannot be reached, both with and without
 * an earlier good fetch. Each test launches MainActivity itself through start, which reads the
 * activity's MainViewModel, waits for every section's fetch to end and for the launch screen to
 * go, runs a block against that view model and then closes the scenario. The second test calls
 * start twice, so the first launch's fetched data has to reach a second activity and view model,
 * where it is read back with the server stopped. itemIds reduces the six sections to id lists so
 * that two runs can be compared.
 */
package pe.daltelor.turismo

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pe.daltelor.turismo.model.ContentSyncState

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class OfflineTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    /**
     * createEmptyComposeRule launches nothing, which lets a test stop the server before any
     * activity starts and launch more than one activity.
     */
    @get:Rule(order = 2)
    val composeRule = createEmptyComposeRule()

    /** Starts MainActivity (a new MainViewModel) and waits until every section's fetch has ended. */
    private fun <T> start(block: (MainViewModel) -> T): T = ActivityScenario.launch(MainActivity::class.java).use { scenario ->
        lateinit var viewModel: MainViewModel
        // onActivity runs its block before returning, so viewModel is set before waitForSync reads
        // it.
        scenario.onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
        composeRule.waitForSync(viewModel)
        // Waiting for the launch screen's title to vanish makes the assertions run against the
        // screen that follows it.
        composeRule.waitUntilDoesNotExist(hasText("DESCUBRE GRAU"), WAIT_LIMIT_MILLIS)
        block(viewModel)
    }

    /**
     * One id list per section in a fixed order, six in all, so a single comparison against List(6)
     * covers every section.
     */
    private fun MainViewModel.itemIds(): List<List<String>> =
        listOf(allSites.map { it.id }, routeItems.map { it.id }, gastronomyItems.map { it.id }, accommodationItems.map { it.id }, eventItems.map { it.id }, usefulServiceItems.map { it.id })

    @Test
    fun startWithStandInDownShowsEachSectionOffline() {
        // With the server stopped before the first launch there is no earlier fetch to fall back
        // on, so each section is LOCAL and empty.
        standIn.server.stop()
        start { viewModel ->
            assertEquals(List(6) { ContentSyncState.LOCAL }, viewModel.syncStates)
            assertEquals(List(6) { emptyList<String>() }, viewModel.itemIds())
            composeRule.onNodeWithText("Conecta a Internet para cargar atractivos").assertIsDisplayed()
            composeRule.onNodeWithContentDescription("Más").performClick()
            composeRule.onNodeWithText("Sabores").performClick()
            composeRule.onNodeWithText("Sin gastronomía sincronizada").assertIsDisplayed()
        }
    }

    @Test
    fun goodFetchIsCachedAndANewStartWithStandInDownShowsIt() {
        // The run with the server up returns the ids it fetched, so the offline run can be matched
        // against them.
        val online = start { viewModel ->
            assertEquals(List(6) { ContentSyncState.ONLINE }, viewModel.syncStates)
            viewModel.itemIds()
        }
        // With the server stopped, the second start can only get its items from what the first run
        // kept.
        standIn.server.stop()
        start { viewModel ->
            assertEquals(List(6) { ContentSyncState.CACHED }, viewModel.syncStates)
            // Each section has the same ids in the same order as in the online run.
            assertEquals(online, viewModel.itemIds())
            // Home and the Sabores screen both show the kept items, with wording that marks them
            // as not fresh from the server.
            composeRule.onNodeWithText("5 guardados · sin conexión").assertIsDisplayed()
            composeRule.onNodeWithText("Laguna de Lliullita").assertIsDisplayed()
            composeRule.onNodeWithContentDescription("Más").performClick()
            composeRule.onNodeWithText("Sabores").performClick()
            composeRule.onNodeWithText("Mostrando gastronomía guardada").assertIsDisplayed()
            composeRule.onNodeWithText("Cuy chactado").assertIsDisplayed()
        }
    }
}
