/*
 * Checks how ApiTourismClient turns a JSON array into attractions. It covers defaults and blank
 * handling, photo order, which malformed input rejects the whole list, and a real fetch from the
 * rule's local server.
 */
package pe.daltelor.turismo.data

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pe.daltelor.turismo.StandInRule

@RunWith(RobolectricTestRunner::class)
class ApiTourismClientTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Lazy, so the client is built inside each test, after the rule has been applied, rather than
     * when JUnit creates the test instance.
     */
    private val client by lazy { ApiTourismClient() }

    @Test
    fun parseTurnsBlankIntoNullAndOrdersUsablePhotos() {
        val site = client.parseAttractions(
            """[{"id":"a1","slug":null,"name":"Laguna","district":"Mamara","category":"Naturaleza","description":"Texto",
            "eyebrow":"  ","latitude":"lejos","longitude":-72.8,"activities":[" Caminata ","  ",""],
            "photos":[{"url":"/p/a.png","position":2},3,{"caption":"sin url"},{"id":"c","url":"b.png","isCover":true,"position":9},
            {"url":"c.png","position":0}]}]""",
        ).single()
        assertNull(site.slug)
        assertNull(site.eyebrow)
        // A latitude that is not a number reads as null. When the keys are absent, published
        // defaults to true, and featured and coordinatesExact default to false.
        assertNull(site.latitude)
        assertEquals(-72.8, site.longitude!!, 0.0)
        assertEquals(listOf("Caminata"), site.activities)
        assertTrue(site.published)
        assertFalse(site.featured || site.coordinatesExact)
        // The photo at index 1 (not an object) and the one at index 2 (no url) are dropped. The
        // cover comes first whatever its position, then the rest by ascending position. A photo
        // without an id gets "photo-" plus its array index, so c.png at index 4 becomes photo-4.
        assertEquals(listOf("c" to "b.png", "photo-4" to "c.png", "photo-0" to "/p/a.png"), site.photos.map { it.id to it.url })
    }

    @Test
    fun aMissingRequiredKeyOrANonObjectFailsTheList() {
        val ok = """{"id":"a","name":"N","district":"D","category":"C","description":"T"}"""
        assertEquals(2, client.parseAttractions("[$ok,$ok]").size)
        for (key in listOf("id", "name", "district", "category", "description")) {
            val broken = JSONObject(ok).apply { remove(key) }
            // Unlike photos, a bad entry here fails the entire list instead of being skipped. The
            // key is passed as the message so a failure shows which one.
            assertThrows(key, JSONException::class.java) { client.parseAttractions("[$ok,$broken]") }
        }
        assertThrows(JSONException::class.java) { client.parseAttractions("[$ok,1]") }
    }

    @Test
    fun fetchGetsOnlyPublishedAttractionsFromTheServer() {
        val attractions = client.fetchAttractions().getOrThrow().attractions
        assertEquals(listOf("att-101", "att-102", "att-103", "att-104", "att-105"), attractions.map { it.id })
        assertEquals("${standIn.server.origin}/photos/lliullita-panorama.png", attractions[0].photos[0].url)
    }
}
