/*
 * Tests the Explore tab over the five attractions Home reports: text search across name, district
 * and eyebrow regardless of case, the category chip, the empty state, and clearing filters. It
 * also covers nearby mode, which it exercises by granting location and simulating a GPS fix before
 * toggling it on. It then reads each card's position on screen to confirm the list is ordered by
 * distance.
 */
package pe.daltelor.turismo

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 3: Explore's search, category filter, nearby order, empty state and clearing the filters. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ExploreTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    /**
     * The order only has to exceed StandInRule's 0 so that the compose rule runs inside it.
     */
    @get:Rule(order = 2)
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun openExplore() {
        composeRule.waitForHome()
        composeRule.onNodeWithContentDescription("Explorar").performClick()
        // Waiting for the count text ensures all five sites are listed before any filter is
        // applied.
        composeRule.waitForText("5 resultados")
    }

    private fun search(text: String) {
        composeRule.onNode(hasSetTextAction()).performTextReplacement(text)
        composeRule.waitForIdle()
    }

    @Test
    fun searchCategoryEmptyStateAndClearingFilters() {
        openExplore()
        // The clear button appears only while a search or a category is active.
        composeRule.onNodeWithText("Limpiar filtros").assertDoesNotExist()

        search("lliullita") // name
        composeRule.onNodeWithText("1 resultado").assertExists()
        composeRule.onNodeWithText("Laguna de Lliullita").assertExists()
        search("CURPAHUASI") // district, other case
        composeRule.onNodeWithText("1 resultado").assertExists()
        composeRule.onNodeWithText("Templo Colonial de Ayrihuanca").assertExists()
        search("altoandina") // eyebrow only
        composeRule.onNodeWithText("1 resultado").assertExists()
        composeRule.onNodeWithText("Laguna de Lliullita").assertExists()

        // No site matches "volcán", which brings up both the zero count and the empty-state
        // message.
        search("volcán")
        composeRule.onNodeWithText("0 resultados").assertExists()
        composeRule.onNodeWithText("No encontramos atractivos").assertExists()
        composeRule.onNodeWithText("Limpiar filtros").performClick()
        composeRule.onNodeWithText("5 resultados").assertExists()
        // Clearing also empties the search field, not only the list's filter.
        composeRule.onNodeWithText("volcán").assertDoesNotExist()

        composeRule.onNodeWithText("Cultura").performClick()
        composeRule.onNodeWithText("2 resultados").assertExists()
        composeRule.onNodeWithText("Puente Colonial de San Nicolás").assertExists()
        composeRule.onNodeWithText("Templo Colonial de Ayrihuanca").assertExists()
        composeRule.onNodeWithText("Laguna de Lliullita").assertDoesNotExist()
        // Clearing resets the category as well, and the button disappears once nothing is
        // filtered.
        composeRule.onNodeWithText("Limpiar filtros").performClick()
        composeRule.onNodeWithText("5 resultados").assertExists()
        composeRule.onNodeWithText("Limpiar filtros").assertDoesNotExist()
    }

    @Test
    fun nearbyModeWithPermissionAndFixOrdersByDistance() {
        openExplore()
        // Permission and a fresh fix are in place before the toggle, so nearby mode finds a
        // current location right away.
        grantLocationWithFix(-14.12, -72.615)
        composeRule.onNode(isToggleable()).performClick()
        composeRule.waitForText("Ubicación lista")

        // Exact coordinates get a plain label, referential ones a "~"; the site without any has none.
        composeRule.onAllNodesWithText("0.5 km", substring = true).assertCountEquals(1)
        // The label is formatted with the device locale, so the point in "0.5 km" and "4.8 km"
        // follows from the locale the tests run under.
        composeRule.onAllNodesWithText("~4.8 km", substring = true).assertCountEquals(1)
        val byDistance = listOf(
            "Templo Colonial de Ayrihuanca",
            "Puente Colonial de San Nicolás",
            "Bosque de Piedras de Manzanani",
            "Laguna de Lliullita",
            "Mirador de Chuquibambilla",
        )
        // Each card's top edge in root coordinates, in the nearest-first order the sites are
        // expected to take.
        val tops = byDistance.map { composeRule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        // Comparing against the sorted copy fails if any card sits above one that should come
        // before it.
        assertEquals(tops.sorted(), tops)
    }
}
