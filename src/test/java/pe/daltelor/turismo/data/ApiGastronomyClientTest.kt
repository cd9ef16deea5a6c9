/*
 * Unit tests for ApiGastronomyClient. parse gets hand-written JSON that covers order, type
 * mapping, short-text and phone fallbacks, photo order and the missing-id failure, and
 * fetchPublished reads from StandInRule's server. The client is created lazily, so it is built
 * inside a test after the rule's setup.
 */
package pe.daltelor.turismo.data

import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pe.daltelor.turismo.StandInRule
import pe.daltelor.turismo.model.GastronomyType

@RunWith(RobolectricTestRunner::class)
class ApiGastronomyClientTest {
    @get:Rule
    val standIn = StandInRule()

    private val client by lazy { ApiGastronomyClient() }

    @Test
    fun parseSortsFeaturedFirstAndFillsFallbacks() {
        // The 7 inside photos and the 1 between items are not objects and are skipped.
        val items = client.parse(
            """[{"id":"g1","name":"Zeta","district":"D","type":"restaurant","description":" a  ${"b".repeat(154)}  ${"c".repeat(100)}",
             "photos":[{"url":"a.png","position":0},7,{"url":"https://cdn/b.png","isCover":true,"position":3,"caption":"  "},{"url":"/c/d.png","position":1}]},
            1,
            {"id":"g2","name":"Alfa","district":"D","shortDescription":" Corta ","phone":"  ","description":"${"c".repeat(160)}"},
            {"id":"g3","name":"Omega","district":"D","featured":true,"type":"bebida","description":"${"c".repeat(160)}"}]""",
        )
        // The featured g3 comes first, then the rest by name, Alfa before Zeta.
        assertEquals(listOf("g3", "g2", "g1"), items.map { it.id })
        val (featured, short, restaurant) = items
        // The type "bebida" maps to DISH.
        assertEquals(GastronomyType.DISH, featured.type)
        // A 160-letter description with no spaces is used whole as the short text.
        assertEquals("c".repeat(160), featured.shortDescription)
        // An explicit short description is used, trimmed, in place of the description.
        assertEquals("Corta", short.shortDescription)
        // A blank phone becomes null.
        assertNull(short.phone)
        assertEquals(GastronomyType.RESTAURANT, restaurant.type)
        assertEquals("a " + "b".repeat(154) + "…", restaurant.shortDescription)
        // The cover comes first whatever its position, then positions 0 and 1. Relative paths get
        // the same base whether or not they start with a slash.
        assertEquals(
            listOf("https://cdn/b.png", "https://turismo.example/a.png", "https://turismo.example/c/d.png"),
            restaurant.photos.map { it.url },
        )
        // The blank caption falls back to a fixed label.
        assertEquals("Foto gastronómica", restaurant.photos[0].caption)
        // An item without an id fails the whole parse.
        assertThrows(JSONException::class.java) { client.parse("""[{"name":"N","district":"D"}]""") }
    }

    @Test
    fun fetchGetsOnlyPublishedItemsFromTheServer() {
        val items = client.fetchPublished().getOrThrow().items
        assertEquals(listOf("gas-1", "gas-3", "gas-2"), items.map { it.id })
    }
}
