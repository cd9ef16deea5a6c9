/*
 * Unit tests for ApiRouteClient. parse gets hand-written JSON that covers route order, type and
 * difficulty fallbacks, stop sorting, stop ids, attraction fields, and which bad input fails.
 * fetchPublished reads routes with their stops from StandInRule's server. The client is created
 * lazily, so it is built inside a test after the rule's setup.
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
import pe.daltelor.turismo.model.TourismRouteDifficulty
import pe.daltelor.turismo.model.TourismRouteType

@RunWith(RobolectricTestRunner::class)
class ApiRouteClientTest {
    @get:Rule
    val standIn = StandInRule()

    private val client by lazy { ApiRouteClient() }

    @Test
    fun parseSortsRoutesAndStopsAndFillsFallbacks() {
        // The first element "x" is a string and is skipped.
        val routes = client.parse(
            """["x",
            {"id":"r2","name":"Beta","type":"half_day","difficulty":"??","description":" a  ${"b".repeat(159)}  ${"c".repeat(100)}"},
            {"id":"r1","name":"Zeta","featured":true,"district":" ","stops":[
              {"day":2,"position":1,"attraction":{"id":"a3","name":"C","district":"D"}},
              {"id":"sin-atractivo","day":1},
              5,
              {"day":0,"position":3,"attractionId":"x9","attraction":{"id":"a2","slug":"b-slug","name":"B","district":"D",
               "photos":[{"url":"p.png","position":1},{"caption":"sin url"},{"url":"/q.png","isCover":true,"position":2}]}},
              {"day":1,"attraction":{"id":"a1","name":"A","district":"D"}}]},
            {"id":"r3","name":"Alfa","type":"MULTI_DAY","difficulty":"demanding"}]""",
        )
        // The featured r1 comes first, then Alfa before Beta by name.
        assertEquals(listOf("r1", "r3", "r2"), routes.map { it.id })
        val (featured, multiDay, halfDay) = routes
        // A blank district becomes null.
        assertNull(featured.district)
        // A missing type becomes FULL_DAY.
        assertEquals(TourismRouteType.FULL_DAY, featured.type)
        // Type accepts both uppercase and lowercase forms, and an unreadable difficulty such as
        // "??" falls back to EASY.
        assertEquals(TourismRouteType.MULTI_DAY to TourismRouteDifficulty.DEMANDING, multiDay.type to multiDay.difficulty)
        assertEquals(TourismRouteType.HALF_DAY to TourismRouteDifficulty.EASY, halfDay.type to halfDay.difficulty)
        // Here the cut keeps a 159-letter run, with single spaces and an ellipsis in place of the
        // c run.
        assertEquals("a " + "b".repeat(159) + "…", halfDay.shortDescription)

        val stops = featured.stops
        // Stops without an id get "route-stop-" plus their index in the raw array; the stop with
        // no attraction and the bare 5 are dropped.
        assertEquals(listOf("route-stop-3", "route-stop-4", "route-stop-0"), stops.map { it.id })
        // Day 0 becomes day 1, and the stop with no position gets 4, the same as its index. Stops
        // then sort by day and then by position, giving (1,3), (1,4), (2,1).
        assertEquals(listOf(1 to 3, 1 to 4, 2 to 1), stops.map { it.day to it.position })
        // An explicit attractionId is used in place of the attraction's own id.
        assertEquals(listOf("x9", "a1", "a3"), stops.map { it.attractionId })
        // siteId is the slug when one is given, and otherwise the attraction id.
        assertEquals(listOf("b-slug", "a1", "a3"), stops.map { it.attraction.siteId })
        // The cover q.png comes first, and the photo without a url is dropped.
        assertEquals(
            listOf("https://turismo.example/q.png", "https://turismo.example/p.png"),
            stops[0].attraction.photos.map { it.url },
        )
        // The cover's missing caption falls back to a fixed label.
        assertEquals("Foto del atractivo", stops[0].attraction.coverPhoto?.caption)

        // A route without a name fails the parse.
        assertThrows(JSONException::class.java) { client.parse("""[{"id":"r","type":"HALF_DAY"}]""") }
        // This malformed stop fails the whole parse, unlike the stop with no attraction above,
        // which was simply dropped.
        assertThrows(JSONException::class.java) {
            client.parse("""[{"id":"r","name":"N","stops":[{"attraction":{"id":"a","name":"A"}}]}]""")
        }
    }

    @Test
    fun fetchGetsOnlyPublishedRoutesFromTheServer() {
        val routes = client.fetchPublished().getOrThrow().items
        assertEquals(listOf("rt-1", "rt-3", "rt-2"), routes.map { it.id })
        // rt-1's stops come in order, each carrying its attraction's server id.
        assertEquals(listOf("att-101", "att-102"), routes[0].stops.map { it.attraction.serverId })
    }
}
