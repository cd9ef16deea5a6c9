/*
 * Unit tests for ApiAccommodationClient. parse is fed hand-written JSON that covers sorting,
 * skipped elements and field fallbacks, and fetchPublished reads from StandInRule's server. The
 * client is created lazily, so it is built inside a test after the rule has started the server.
 */
package pe.daltelor.turismo.data

import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pe.daltelor.turismo.StandInRule
import pe.daltelor.turismo.model.AccommodationType

@RunWith(RobolectricTestRunner::class)
class ApiAccommodationClientTest {
    @get:Rule
    val standIn = StandInRule()

    private val client by lazy { ApiAccommodationClient() }

    @Test
    fun parseSortsFeaturedFirstAndFillsFallbacks() {
        // The bare true in the array is not an object and yields no item.
        val items = client.parse(
            """[{"id":"h1","name":"Zeta","district":"D","type":"lodge","services":[" Wifi "," ",""],"address":null,
             "description":" a  ${"b".repeat(154)}  ${"c".repeat(100)}","photos":[{"url":"/a.png","position":4},{"id":"x"},{"url":"b.png","isCover":true},{"url":"c.png"}]},
            true,
            {"id":"h2","name":"Alfa","district":"D","type":"camping","featured":true,"address":" Jr. Lima 1 "}]""",
        )
        // The featured item comes first, and only two items come out.
        assertEquals(listOf("h2", "h1"), items.map { it.id })
        val (other, lodge) = items
        // An unknown type such as "camping" becomes OTHER, and the address is trimmed.
        assertEquals(AccommodationType.OTHER to "Jr. Lima 1", other.type to other.address)
        // A null address becomes an empty string.
        assertEquals(AccommodationType.LODGE to "", lodge.type to lodge.address)
        // Services are trimmed, and blank entries are dropped.
        assertEquals(listOf("Wifi"), lodge.services)
        // Runs of spaces collapse to one, and the text ends in an ellipsis where the 100-letter
        // run was: 156 characters and then the ellipsis.
        assertEquals("a " + "b".repeat(154) + "…", lodge.shortDescription)
        // The cover comes first, then c.png, then a.png at position 4. The photo without a url is
        // dropped, and relative paths get the same base whether or not they start with a slash.
        assertEquals(
            listOf("https://turismo.example/b.png", "https://turismo.example/c.png", "https://turismo.example/a.png"),
            lodge.photos.map { it.url },
        )
        // A missing caption falls back to a fixed label.
        assertEquals("Foto del alojamiento", lodge.photos[0].caption)
        // An object with only id and name fails the whole parse instead of being skipped.
        assertThrows(JSONException::class.java) { client.parse("""[{"id":"h","name":"N"}]""") }
    }

    @Test
    fun fetchGetsOnlyPublishedAccommodationsFromTheServer() {
        val items = client.fetchPublished().getOrThrow().items
        assertEquals(listOf("acc-1", "acc-3", "acc-2"), items.map { it.id })
    }
}
