/*
 * Exercises the routes screen against the server data, along with the maps intent built for a
 * route. The first test filters the list by type chip and by search text, checking the listing
 * through assertListed. It then opens two routes to check day grouping, stop order and the maps
 * and share intents, and finally a stop's link to its site detail. The second test builds a
 * TourismRoute in memory, calls openTourismRouteInMaps directly and reads the started activity's
 * URI from Robolectric's shadow application to check origin, destination and the waypoint cap.
 */
package pe.daltelor.turismo

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pe.daltelor.turismo.model.RouteAttraction
import pe.daltelor.turismo.model.TourismRoute
import pe.daltelor.turismo.model.TourismRouteDifficulty
import pe.daltelor.turismo.model.TourismRouteStop
import pe.daltelor.turismo.model.TourismRouteType
import pe.daltelor.turismo.ui.util.openTourismRouteInMaps

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class RoutesTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Each of the three route names must appear exactly once when expected and not at all
     * otherwise, so a duplicate card or a card left over from a filter also fails.
     */
    private fun assertListed(vararg expected: String) {
        listOf("Lagunas de Mamara", "Templos coloniales de Grau", "Paseo por Chuquibambilla").forEach { name ->
            composeRule.onAllNodesWithText(name).assertCountEquals(if (name in expected) 1 else 0)
        }
    }

    @Test
    fun typeFilterSearchAndDetailByDays() {
        composeRule.waitForHome()
        composeRule.onNodeWithContentDescription("Rutas").performClick()
        // The count line ends the wait only once all three routes have arrived.
        composeRule.waitForText("3 rutas desde el servidor")
        assertListed("Lagunas de Mamara", "Templos coloniales de Grau", "Paseo por Chuquibambilla")

        // The chips come before the cards, whose pills repeat the type labels.
        composeRule.onAllNodesWithText("Medio día").onFirst().performClick()
        // Only the half-day route is left; choosing "Varios días" next replaces this filter rather
        // than adding to it, since only the multi-day route then remains.
        assertListed("Paseo por Chuquibambilla")
        composeRule.onAllNodesWithText("Varios días").onFirst().performClick()
        assertListed("Templos coloniales de Grau")
        // Todas clears the type filter so the search below runs over all three routes.
        composeRule.onNodeWithText("Todas").performClick()
        // The search box is found as the only node with a set-text action; "capital" matches none
        // of the route names, so the Chuquibambilla match comes from another field.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("capital")
        assertListed("Paseo por Chuquibambilla")
        // performTextReplacement replaces the whole query, and the lowercase "mamara" still finds
        // "Lagunas de Mamara", so the search ignores case.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("mamara")
        assertListed("Lagunas de Mamara")
        composeRule.onNodeWithText("Lagunas de Mamara").performClick()

        // One day; within it the stops follow their position, not the server's order.
        composeRule.waitForText("Itinerario")
        // The summary line counts stops and days.
        composeRule.onNodeWithText("2 paradas · 1 día").assertExists()
        // Matching is case-sensitive, so the lowercase "día" in the summary is not counted and the
        // single hit is the one day heading.
        composeRule.onAllNodesWithText("DÍA", substring = true).assertCountEquals(1)
        // Comparing the top edges in root coordinates gives the order in which the two stops are
        // drawn.
        val first = composeRule.onNodeWithText("Laguna de Lliullita").fetchSemanticsNode().boundsInRoot.top
        val second = composeRule.onNodeWithText("Bosque de Piedras de Manzanani").fetchSemanticsNode().boundsInRoot.top
        assertTrue("Lliullita (position 1) comes first", first < second)
        val maps = composeRule.intentFrom(composeRule.onNodeWithText("Abrir recorrido en Google Maps"))
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // Two stops give an origin and a destination and no waypoints; the commas between the
        // coordinates are encoded as %2C.
        assertEquals(
            "https://www.google.com/maps/dir/?api=1&origin=-14.0007%2C-72.8006" +
                "&destination=-14.19103%2C-72.7832&travelmode=driving",
            maps.dataString,
        )
        // Back returns to the list; the search text is cleared next so that every route is listed
        // again.
        composeRule.onNodeWithContentDescription("Volver").performClick()

        composeRule.onNode(hasSetTextAction()).performTextReplacement("")
        // performScrollTo brings the card into view before the click, as it can sit below the
        // visible part of the list.
        composeRule.onNodeWithText("Templos coloniales de Grau").performScrollTo().performClick()
        composeRule.waitForText("Itinerario")
        composeRule.onNodeWithText("2 paradas · 2 días").assertExists()
        // A multi-day route gets one heading per day.
        composeRule.onNodeWithText("DÍA 1").assertExists()
        composeRule.onNodeWithText("DÍA 2").assertExists()
        // The share text puts the title and short description first, then one "Día n · name" line
        // per stop, and ends with a link.
        assertShare(
            composeRule.intentFrom(composeRule.onNodeWithContentDescription("Compartir")),
            chooserTitle = "Compartir ruta",
            subject = "Templos coloniales de Grau",
            text = "Templos coloniales de Grau · Descubre Grau\nDos días por los templos coloniales de la provincia.\n\n" +
                "Día 1 · Templo Colonial de Ayrihuanca\nDía 2 · Puente Colonial de San Nicolás\n\nhttps://tourism-site.example",
        )
        // A stop opens its site's detail (the route carries the site's slug).
        composeRule.onNodeWithText("Templo Colonial de Ayrihuanca").performScrollTo().performClick()
        // This text is the site's own content, so finding it shows that the stop led to the site's
        // detail screen.
        composeRule.waitForText("Declarado patrimonio cultural de la Nación.")
    }

    /** Repeated places count once; at most 8 inner places become waypoints; a place without coordinates goes by text. */
    @Test
    fun mapsWaypointsAreDistinctInnerPlacesCappedAtEight() {
        // Place n sits at latitude -14 minus n/100, so place 1 is at -14.01 and place 9 at -14.09;
        // every place shares longitude -72.5.
        fun place(id: Int, withCoordinates: Boolean = true) = RouteAttraction(
            serverId = "att-$id", siteId = "site-$id", name = "Sitio $id", district = "Mamara", category = "Turismo",
            latitude = if (withCoordinates) -14.0 - id / 100.0 else null, longitude = if (withCoordinates) -72.5 else null,
        )
        // Place 2 listed twice takes one waypoint slot.
        val places = listOf(place(1), place(2), place(2)) + (3..10).map { place(it) } + place(11, withCoordinates = false)
        // Every stop is on day 1 with a position equal to its list index, so the stop order is the
        // list order.
        val route = TourismRoute(
            id = "r", name = "R", type = TourismRouteType.MULTI_DAY, shortDescription = "", description = "",
            difficulty = TourismRouteDifficulty.EASY,
            stops = places.mapIndexed { index, attraction ->
                TourismRouteStop(id = "s$index", attractionId = attraction.serverId, day = 1, position = index, attraction = attraction)
            },
        )
        // Called directly with the compose rule's activity, without going through the UI.
        openTourismRouteInMaps(composeRule.activity, route)

        // The shadow application records the started intent, and its data is the maps URI.
        val uri = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data!!
        // The first place gives the origin as plain "lat,lng" once the query parameter is decoded.
        assertEquals("-14.01,-72.5", uri.getQueryParameter("origin"))
        // Place 11 has no coordinates, so the destination is its name and district followed by
        // fixed region text.
        assertEquals("Sitio 11, Mamara, Grau, Apurímac, Perú", uri.getQueryParameter("destination"))
        // Places 2 to 9; place 10 is the ninth inner place and is dropped.
        assertEquals((2..9).joinToString("|") { "-14.${"%02d".format(it)},-72.5" }, uri.getQueryParameter("waypoints"))
        // The pipes between waypoints stay percent-encoded in the raw query.
        assertTrue(uri.encodedQuery!!.contains("%7C"))
    }
}
