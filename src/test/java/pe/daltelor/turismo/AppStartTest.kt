/*
 * Launches MainActivity and checks that the launch screen shows first, then gives way to Home with
 * a count of 5 attractions from the server.
 */
package pe.daltelor.turismo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Order 0 makes StandInRule the outer rule, so it is in place before the activity launches and
     * is torn down after it.
     */
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchScreenGivesWayToHome() {
        composeRule.onNodeWithText("DESCUBRE GRAU").assertIsDisplayed()
        composeRule.waitForHome()
        composeRule.onNodeWithText("TU GUÍA INTELIGENTE DE GRAU").assertIsDisplayed()
        composeRule.onNodeWithText("5 desde el servidor").assertIsDisplayed()
    }
}
