/*
 * Starts MainActivity, waits until all six sections report ONLINE, and scrolls the home list to
 * each flagged item so it can be asserted displayed. It then stops standIn.server and presses
 * refresh. Every section should end CACHED, and home should still show the cached items with an
 * offline label.
 */
package pe.daltelor.turismo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pe.daltelor.turismo.model.ContentSyncState

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class HomeTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 2)
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeShowsServerSectionsAndRefreshRefetchesEverySection() {
        composeRule.waitForHome()
        val viewModel = composeRule.viewModel
        composeRule.waitForSync(viewModel)
        assertEquals(List(6) { ContentSyncState.ONLINE }, viewModel.syncStates)
        // The first node with a scroll-to-node action is taken as the home list. Scrolling to each
        // name is needed because items off screen may not be laid out yet.
        val home = composeRule.onAllNodes(hasScrollToNodeAction()).onFirst()
        // The flagged site, route, dish, lodging and event from stubs/data.
        listOf(
            "Laguna de Lliullita",
            "Bosque de Piedras de Manzanani",
            "Lagunas de Mamara",
            "Cuy chactado",
            "Hotel Plaza Grau",
            "Fiesta Patronal de Chuquibambilla",
        ).forEach { name ->
            home.performScrollToNode(hasText(name))
            composeRule.onNodeWithText(name).assertIsDisplayed()
        }

        // With the stand-in down, a refetch of each section fails and falls back to its cache.
        standIn.server.stop()
        // Scrolls back to the first item before the refresh click.
        home.performScrollToIndex(0)
        composeRule.onNodeWithContentDescription("Actualizar contenido").performClick()
        composeRule.waitForSync(viewModel)
        assertEquals(List(6) { ContentSyncState.CACHED }, viewModel.syncStates)
        // The label counts the cached items and marks the screen as offline.
        composeRule.onNodeWithText("5 guardados · sin conexión").assertIsDisplayed()
        composeRule.onNodeWithText("Laguna de Lliullita").assertIsDisplayed()
    }
}
