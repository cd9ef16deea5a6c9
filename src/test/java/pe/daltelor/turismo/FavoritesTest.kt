/*
 * Drives MainActivity through Compose to check that hearts in Explore, in a site's detail and in
 * the saved list add and remove favorites, and that the Guardados screen lists them. A fresh
 * MainViewModel built on the same application checks that the favorites reach storage. Rule order
 * 0 makes standIn the outer rule, so it is set up before the activity starts and torn down after
 * it. The test runs as one sequence, and each step relies on the favorites the previous step left.
 */
package pe.daltelor.turismo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric runs each test here on a 411 dp wide, 1400 dp tall screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class FavoritesTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 2)
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Matches the heart by its description and by an ancestor that holds the site's name, so the
     * heart of one card is picked when several cards each have one. The description flips with the
     * state, from "Guardar en favoritos" to "Quitar de favoritos", which is how the test reads the
     * toggle.
     */
    private fun heart(description: String, siteName: String) =
        composeRule.onNode(hasContentDescription(description) and hasAnyAncestor(hasText(siteName)))

    /**
     * Guardados is reached through the Más menu, so the two clicks must run in this order.
     */
    private fun openFavorites() {
        composeRule.onNodeWithContentDescription("Más").performClick()
        composeRule.onNodeWithText("Guardados").performClick()
    }

    @Test
    fun heartsListSitesInFavoritesAcrossRestartsAndASecondTapRemoves() {
        composeRule.waitForHome()
        // A heart in Explore and one in a site's detail.
        composeRule.onNodeWithContentDescription("Explorar").performClick()
        heart("Guardar en favoritos", "Laguna de Lliullita").performClick()
        composeRule.onNodeWithText("Bosque de Piedras de Manzanani").performClick()
        // The detail screen must hold exactly one node with this description, because onNode-based
        // finders fail when several match.
        composeRule.onNodeWithContentDescription("Guardar en favoritos").performClick()
        composeRule.onNodeWithContentDescription("Quitar de favoritos").assertIsDisplayed()
        composeRule.onNodeWithContentDescription("Volver").performClick()
        openFavorites()
        // The count line is pluralised: two saved sites read "2 lugares listos", and one reads "1
        // lugar listo".
        composeRule.onNodeWithText("2 lugares listos para tu próxima visita.").assertIsDisplayed()
        composeRule.onNodeWithText("Laguna de Lliullita").assertIsDisplayed()
        composeRule.onNodeWithText("Bosque de Piedras de Manzanani").assertIsDisplayed()

        // A new MainViewModel on the same application reads them back from the preferences.
        val application = composeRule.activity.application
        // Ids are compared as sets, so the order of the favorites is not checked here, only that
        // both were stored.
        assertEquals(setOf("laguna-lliullita", "bosque-piedras-manzanani"), MainViewModel(application).favoriteSites.map { it.id }.toSet())

        // Second taps: the heart in Favorites, then the one in Explore.
        heart("Quitar de guardados", "Bosque de Piedras de Manzanani").performClick()
        composeRule.onNodeWithText("1 lugar listo para tu próxima visita.").assertIsDisplayed()
        // The removed site leaves the list at once, with no reload needed.
        composeRule.onNodeWithText("Bosque de Piedras de Manzanani").assertDoesNotExist()
        composeRule.onNodeWithContentDescription("Explorar").performClick()
        heart("Quitar de favoritos", "Laguna de Lliullita").performClick()
        // After the second tap the Explore heart is back in its save state.
        heart("Guardar en favoritos", "Laguna de Lliullita").assertIsDisplayed()
        openFavorites()
        // With no favorites left, the saved screen shows its empty-state title.
        composeRule.onNodeWithText("Tu ruta empieza aquí").assertIsDisplayed()
        val restarted = MainViewModel(application)
        // A view model built afterwards proves that both removals reached storage, not just the
        // screen.
        assertFalse(restarted.isFavorite("laguna-lliullita") || restarted.isFavorite("bosque-piedras-manzanani"))

        // The empty state's button opens Explore with its filters cleared.
        composeRule.viewModel.updateSearch("zzz")
        composeRule.onNodeWithText("Explorar apartado").performClick()
        composeRule.onNodeWithText("EXPLORA GRAU").assertIsDisplayed()
        composeRule.onNodeWithText("5 resultados").assertIsDisplayed()
    }
}
