/*
 * Opens the Sabores screen and checks its type pills, its text search and the contact actions on a
 * restaurant's detail screen. assertListed counts the nodes for each known name, so a filtered-out
 * card that still shows, or a card that shows twice, fails the test. Each action's intent is
 * checked by the shared assert helpers.
 */
package pe.daltelor.turismo

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class GastronomyTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Each of the three names must appear exactly once when it is expected and not at all
     * otherwise, so naming a subset also asserts that the others are gone.
     */
    private fun assertListed(vararg expected: String) {
        listOf("Cuy chactado", "Restaurante El Mirador", "Queso de Mamara").forEach { name ->
            composeRule.onAllNodesWithText(name).assertCountEquals(if (name in expected) 1 else 0)
        }
    }

    @Test
    fun typeFilterSearchAndDetailActions() {
        composeRule.openFromMore("Sabores")
        composeRule.waitForText("3 propuestas desde servidor")
        assertListed("Cuy chactado", "Restaurante El Mirador", "Queso de Mamara")

        // The pills come before the cards, whose badges repeat the type labels.
        composeRule.onAllNodesWithText("Restaurante / negocio").onFirst().performClick()
        assertListed("Restaurante El Mirador")
        // "dish" in lower case is a dish too.
        composeRule.onAllNodesWithText("Plato típico").onFirst().performClick()
        assertListed("Cuy chactado", "Queso de Mamara")
        composeRule.onNodeWithText("Todos").performClick()
        // Only the long description mentions the huacatay.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("HUACATAY")
        assertListed("Cuy chactado")
        composeRule.onNode(hasSetTextAction()).performTextReplacement("ceviche")
        // When no item matches, the list gives way to this empty-state message.
        composeRule.onNodeWithText("No encontramos resultados").assertExists()
        composeRule.onNode(hasSetTextAction()).performTextReplacement("mirador")
        // The search leaves a single card, so the click opens that restaurant.
        composeRule.onNodeWithText("Restaurante El Mirador").performClick()

        composeRule.waitForText("Contacto y ubicación")
        // The geo URI repeats the coordinates in the query and appends the name URL-encoded, with
        // spaces as %20.
        assertMaps(
            composeRule.intentFrom(composeRule.onNodeWithText("Ver ubicación")),
            "geo:-14.1047,-72.7074?q=-14.1047,-72.7074(Restaurante%20El%20Mirador)",
        )
        assertWhatsApp(composeRule.intentFrom(composeRule.onNodeWithText("WhatsApp")), "51966333444", "Restaurante El Mirador")
        assertDial(composeRule.intentFrom(composeRule.onNodeWithText("Llamar")), "083321500")
        // The shared text is laid out as: name · district line, a blank line, one line per field,
        // a blank line, the description, and the closing line.
        assertShare(
            composeRule.intentFrom(composeRule.onNodeWithContentDescription("Compartir")),
            chooserTitle = "Compartir gastronomía",
            subject = "Restaurante El Mirador",
            text = "Restaurante El Mirador · Chuquibambilla, Grau, Apurímac\n\nDirección: Jr. Grau 115\n" +
                "Teléfono: 083321500\nHorario: 7:00 a 21:00\nPrecio: S/ 12 - 30\n\n" +
                "Comida criolla y platos del día.\n\nDescubre Grau",
        )
    }
}
