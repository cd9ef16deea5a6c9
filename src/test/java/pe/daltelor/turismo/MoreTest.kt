/*
 * Launches MainActivity under Robolectric with the StandInRule server running and walks the "Más"
 * menu. For each entry label it opens the menu, taps the entry, checks that the entry's screen
 * header is shown and checks that the menu's own header is gone. StandInRule has rule order 0, so
 * its server is up before the compose rule launches the activity.
 */
package pe.daltelor.turismo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MoreTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun eachEntryOpensItsScreen() {
        composeRule.waitForHome()
        listOf(
            "Sabores" to "SABORES DE GRAU",
            "Dormir" to "DÓNDE DORMIR",
            "Agenda" to "AGENDA DE GRAU",
            "Ayuda y servicios" to "GUÍA PRÁCTICA",
            "Guardados" to "TU COLECCIÓN",
        ).forEach { (entry, header) ->
            composeRule.onNodeWithContentDescription("Más").performClick()
            // Each pass starts by reopening the menu, since the previous pass left it for an
            // entry's screen.
            composeRule.onNodeWithText(entry).performClick()
            composeRule.onNodeWithText(header).assertIsDisplayed()
            // The menu header must be gone, so the entry's screen is not shown together with the
            // menu.
            composeRule.onNodeWithText("MÁS DE GRAU").assertDoesNotExist()
        }
    }
}
