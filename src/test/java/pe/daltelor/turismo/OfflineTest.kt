package pe.daltelor.turismo

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pe.daltelor.turismo.model.ContentSyncState

/** The six sections' sync states: sites, routes, gastronomy, lodging, events, useful services. */
internal val MainViewModel.syncStates: List<ContentSyncState>
    get() = listOf(contentSyncState, routeSyncState, gastronomySyncState, accommodationSyncState, eventSyncState, usefulServiceSyncState)

/**
 * AndroidViewModelFactory keeps its first Application in a static, so under Robolectric, where each
 * test gets a new Application, later activities' MainViewModels would read an earlier test's
 * preferences. Clearing it before the activity starts gives each test its own.
 */
class FreshViewModelFactoryRule : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }
}

/** Waits until every section's fetch has ended (idling the main looper, where results are posted). */
internal fun ComposeTestRule.waitForSync(viewModel: MainViewModel) = waitUntil(10_000) {
    shadowOf(Looper.getMainLooper()).idle()
    viewModel.syncStates.none { it == ContentSyncState.SYNCING }
}

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class OfflineTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val freshFactory = FreshViewModelFactoryRule()

    @get:Rule(order = 2)
    val composeRule = createEmptyComposeRule()

    /** Starts MainActivity (a new MainViewModel) and waits until every section's fetch has ended. */
    private fun <T> start(block: (MainViewModel) -> T): T = ActivityScenario.launch(MainActivity::class.java).use { scenario ->
        lateinit var viewModel: MainViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
        composeRule.waitForSync(viewModel)
        composeRule.waitUntilDoesNotExist(hasText("DESCUBRE GRAU"), 10_000)
        block(viewModel)
    }

    private fun MainViewModel.itemIds(): List<List<String>> =
        listOf(allSites.map { it.id }, routeItems.map { it.id }, gastronomyItems.map { it.id }, accommodationItems.map { it.id }, eventItems.map { it.id }, usefulServiceItems.map { it.id })

    @Test
    fun startWithStandInDownShowsEachSectionOffline() {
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
        val online = start { viewModel ->
            assertEquals(List(6) { ContentSyncState.ONLINE }, viewModel.syncStates)
            viewModel.itemIds()
        }
        standIn.server.stop()
        start { viewModel ->
            assertEquals(List(6) { ContentSyncState.CACHED }, viewModel.syncStates)
            assertEquals(online, viewModel.itemIds())
            composeRule.onNodeWithText("5 guardados · sin conexión").assertIsDisplayed()
            composeRule.onNodeWithText("Laguna de Lliullita").assertIsDisplayed()
            composeRule.onNodeWithContentDescription("Más").performClick()
            composeRule.onNodeWithText("Sabores").performClick()
            composeRule.onNodeWithText("Mostrando gastronomía guardada").assertIsDisplayed()
            composeRule.onNodeWithText("Cuy chactado").assertIsDisplayed()
        }
    }
}
