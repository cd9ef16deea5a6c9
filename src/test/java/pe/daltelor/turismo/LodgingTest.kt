/*
 * Opens the Dormir screen and checks its type pills, its search over names and services, and the
 * detail screen's maps, dial, WhatsApp and share intents. It then calls openAccommodationInMaps
 * and shareAccommodation directly on a bare Accommodation to check what they fall back to when
 * address, coordinates and description are empty. assertListed counts the nodes for each known
 * name, so filtered-out cards must be absent.
 */
package pe.daltelor.turismo

import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pe.daltelor.turismo.model.Accommodation
import pe.daltelor.turismo.model.AccommodationType
import pe.daltelor.turismo.ui.util.openAccommodationInMaps
import pe.daltelor.turismo.ui.util.shareAccommodation

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class LodgingTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Each name must show once when it is expected and not at all otherwise.
     */
    private fun assertListed(vararg expected: String) {
        listOf("Hotel Plaza Grau", "Hospedaje Santa Rosa", "Casa rural Lliullita").forEach { name ->
            composeRule.onAllNodesWithText(name).assertCountEquals(if (name in expected) 1 else 0)
        }
    }

    @Test
    fun typeFilterSearchAndDetailActions() {
        composeRule.openFromMore("Dormir")
        composeRule.waitForText("3 hospedajes desde servidor")
        assertListed("Hotel Plaza Grau", "Hospedaje Santa Rosa", "Casa rural Lliullita")

        // Each pill replaces the previous type filter rather than adding to it, so each click
        // leaves exactly one hotel, hostel or rural stay.
        composeRule.onNodeWithText("Hoteles").performClick()
        assertListed("Hotel Plaza Grau")
        composeRule.onNodeWithText("Hostales").performClick()
        assertListed("Hospedaje Santa Rosa")
        // Rural covers lodges and homestays.
        composeRule.onNodeWithText("Rural").performClick()
        assertListed("Casa rural Lliullita")
        composeRule.onNodeWithText("Todos").performClick()
        // The services are searched too, ignoring case.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("WIFI")
        // "WIFI" matches only through Hotel Plaza Grau's services.
        assertListed("Hotel Plaza Grau")
        composeRule.onNode(hasSetTextAction()).performTextReplacement("plaza")
        // The "plaza" search leaves one card, so the click opens that hotel.
        composeRule.onNodeWithText("Hotel Plaza Grau").performClick()

        composeRule.waitForText("Sobre el alojamiento")
        // The geo URI repeats the coordinates in the query and appends the name URL-encoded.
        assertMaps(
            composeRule.intentFrom(composeRule.onNodeWithText("Como llegar con Google Maps")),
            "geo:-14.1044,-72.7071?q=-14.1044,-72.7071(Hotel%20Plaza%20Grau)",
        )
        assertDial(composeRule.intentFrom(composeRule.onNodeWithText("Llamar")), "083321600")
        assertWhatsApp(composeRule.intentFrom(composeRule.onNodeWithText("WhatsApp")), "51977555666", "Hotel Plaza Grau")
        // Unlike the gastronomy share, this text has an Ingreso / salida line and no Horario line.
        assertShare(
            composeRule.intentFrom(composeRule.onNodeWithContentDescription("Compartir")),
            chooserTitle = "Compartir hospedaje",
            subject = "Hotel Plaza Grau",
            text = "Hotel Plaza Grau · Chuquibambilla, Grau, Apurímac\n\nDirección: Plaza de Armas 102\n" +
                "Teléfono: 083321600\nPrecio: S/ 80 - 150\nIngreso / salida: Ingreso 13:00 · Salida 11:00\n\n" +
                "Habitaciones frente a la Plaza de Armas.\n\nDescubre Grau",
        )

        // With no address, coordinates or mapQuery, maps searches the name and district and the
        // shared text has no address line.
        val bare = Accommodation(
            id = "bare", name = "Posada Sol", type = AccommodationType.HOSTEL, district = "Vilcabamba",
            shortDescription = "Cuartos sencillos.", description = "", address = "",
        )
        // The shadow application records the activities started by the direct calls.
        // nextStartedActivity returns them in order, so the maps intent must be read before share
        // is called.
        val shadowApp = shadowOf(composeRule.activity.application)
        openAccommodationInMaps(composeRule.activity, bare)
        // With no address or coordinates, the query is the encoded name, district, Grau, Apurímac
        // and Perú under geo:0,0.
        assertMaps(shadowApp.nextStartedActivity, "geo:0,0?q=" + Uri.encode("Posada Sol, Vilcabamba, Grau, Apurímac, Perú"))
        shareAccommodation(composeRule.activity, bare)
        assertShare(
            shadowApp.nextStartedActivity,
            chooserTitle = "Compartir hospedaje",
            subject = "Posada Sol",
            text = "Posada Sol · Vilcabamba, Grau, Apurímac\n\n\nCuartos sencillos.\n\nDescubre Grau",
        )
    }
}
