/*
 * Drives the help and services screen opened from the "Más" menu. It checks the order of emergency
 * and other services, distances once a location fix is granted, search by address and name, and
 * the dial, maps, WhatsApp and share intents of a single result. All the steps share one screen,
 * so each search replacement changes what the later intent lookups find, and each content
 * description must match a single card when its intent is read. top reads a node's position so
 * that order can be checked by sorting.
 */
package pe.daltelor.turismo

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ServicesTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 2)
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * The top edge is in root coordinates; fetchSemanticsNode fails if the text matches no node or
     * more than one.
     */
    private fun top(text: String) = composeRule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun emergencyFirstSearchDistanceAndActions() {
        composeRule.openFromMore("Ayuda y servicios")
        composeRule.waitForText("5 servicios desde servidor")
        // Emergencies under their own heading, by priority; then the rest by priority and name.
        val order = listOf(
            "Atención prioritaria", "Centro de Salud Chuquibambilla", "Comisaría PNP Chuquibambilla",
            "Servicios disponibles", "Terminal de Transportes", "Botica Santa Rosa", "Oficina de Turismo",
        )
        // Sorting the labels by screen position returns the same list only if they are drawn top
        // to bottom in that order; sortedBy is stable, so two labels at the same height keep their
        // listed order.
        assertEquals(order, order.sortedBy(::top))

        // A fix about 1 km north of the health centre; only services with coordinates get a distance.
        grantLocationWithFix(-14.0959, -72.7075)
        composeRule.onNodeWithText("Usar mi ubicación para ver distancias").performClick()
        composeRule.waitForText("Distancias desde tu ubicación")
        // The fix is 0.009 degrees of latitude from the health centre at -14.1049, which is about
        // 1.0 km.
        composeRule.onNodeWithText("1.0 km").assertExists()
        composeRule.onNodeWithText("0.9 km").assertExists()
        // Exactly two nodes carry a distance.
        composeRule.onAllNodesWithText(" km", substring = true).assertCountEquals(2)

        // The address is searched; without coordinates the map looks up the map query.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("JR. LIMA")
        // The uppercase query "JR. LIMA" finds the pharmacy through its address, not its name.
        composeRule.onAllNodesWithText("Botica Santa Rosa").assertCountEquals(1)
        // With no emergency service left in the results, its heading is gone, and the pharmacy's
        // card has no call button.
        composeRule.onNodeWithText("Atención prioritaria").assertDoesNotExist()
        composeRule.onNodeWithContentDescription("Llamar").assertDoesNotExist()
        // Without coordinates, the geo URI uses 0,0 and a text query of the name and "Grau", with
        // spaces as %20 and the comma as %2C.
        assertMaps(
            composeRule.intentFrom(composeRule.onNodeWithContentDescription("Ver en mapa")),
            "geo:0,0?q=Botica%20Santa%20Rosa%2C%20Grau",
        )
        assertWhatsApp(composeRule.intentFrom(composeRule.onNodeWithContentDescription("WhatsApp")), "51912345678", "Botica Santa Rosa")

        // After this search only the health centre is shown, so the call, map and share buttons
        // below are its own.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("salud")
        // The heading for the other services goes away when none of them match.
        composeRule.onNodeWithText("Servicios disponibles").assertDoesNotExist()
        assertDial(composeRule.intentFrom(composeRule.onNodeWithContentDescription("Llamar")), "083321045")
        // With coordinates, the geo URI is centred on them and labels the point with the name in
        // parentheses.
        assertMaps(
            composeRule.intentFrom(composeRule.onNodeWithContentDescription("Ver en mapa")),
            "geo:-14.1049,-72.7075?q=-14.1049,-72.7075(Centro%20de%20Salud%20Chuquibambilla)",
        )
        // The share text starts with the place line, then gives address, phone, hours and care
        // lines, and ends with the app name.
        assertShare(
            composeRule.intentFrom(composeRule.onNodeWithContentDescription("Compartir")),
            chooserTitle = "Compartir servicio",
            subject = "Centro de Salud Chuquibambilla",
            text = "Centro de Salud Chuquibambilla · Chuquibambilla, Grau, Apurímac\n\nDirección: Jr. Grau 210\n" +
                "Teléfono: 083321045\nHorario: Emergencias las 24 horas\nAtención: 24 horas\n\nDescubre Grau",
        )
    }
}
