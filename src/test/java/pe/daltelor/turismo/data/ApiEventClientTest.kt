/*
 * Unit tests for ApiEventClient. parse gets hand-written JSON that covers order, skipped values,
 * type mapping, photo order and text fallbacks. fetchPublished is called against StandInRule's
 * server, both with and without the upcoming filter. The client is created lazily, so it is built
 * inside a test after the rule's setup.
 */
package pe.daltelor.turismo.data

import org.json.JSONException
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
import pe.daltelor.turismo.model.TourismEventType

@RunWith(RobolectricTestRunner::class)
class ApiEventClientTest {
    @get:Rule
    val standIn = StandInRule()

    private val client by lazy { ApiEventClient() }

    @Test
    fun parseSkipsNonObjectsSortsAndFillsFallbacks() {
        // The leading 7 is not an object and is skipped.
        val events = client.parse(
            """[7,
            {"id":"e1","name":"Zeta","district":"D","startAt":"2027-05-01T08:00:00-05:00","type":"sports","description":"${"c".repeat(160)}"},
            {"id":"e2","name":"Alfa","district":"D","startAt":"no es fecha","description":" a  ${"b".repeat(154)}  ${"c".repeat(100)} "},
            {"id":"e3","name":"Beta","district":"D","startAt":"2027-03-01T08:00:00-05:00","type":"feria","shortDescription":"  Corta ","venue":" "},
            {"id":"e4","name":"Omega","district":"D","featured":true,"description":null,
             "photos":[{"url":"/f/a.png","position":1},{"url":"g.png","position":2},{"url":" "},{"url":"HTTP://x/b.png","isCover":true,"position":5,"caption":" "}]}]""",
        )
        // Featured events come first, then events by start date (March before May), and the event
        // whose startAt is not a date comes last.
        assertEquals(listOf("e4", "e3", "e1", "e2"), events.map { it.id })
        val (featured, march, may, undated) = events
        // The cover keeps its absolute URL as given, uppercase scheme included. The others follow
        // by position with the base prepended, and the photo with a blank url is dropped.
        assertEquals(
            listOf("HTTP://x/b.png", "https://eventos-app.example/f/a.png", "https://eventos-app.example/g.png"),
            featured.photos.map { it.url },
        )
        // Blank or missing captions all become the same fixed label.
        assertEquals(listOf("Foto del evento"), featured.photos.map { it.caption }.distinct())
        // A null description leaves both texts empty.
        assertEquals("" to "", featured.description to featured.shortDescription)
        // "feria" maps to FESTIVAL, and the blank venue becomes null.
        assertEquals(TourismEventType.FESTIVAL, march.type)
        assertEquals("Corta", march.shortDescription)
        assertNull(march.venue)
        assertEquals(TourismEventType.SPORTS, may.type)
        // A single 160-letter word is kept whole, with no ellipsis.
        assertEquals("c".repeat(160), may.shortDescription)
        // The trailing space after the c run does not change where the text is cut.
        assertEquals("a " + "b".repeat(154) + "…", undated.shortDescription)
        assertThrows(JSONException::class.java) { client.parse("""[{"id":"e","name":"N"}]""") }
    }

    @Test
    fun fetchAppliesThePublishedAndUpcomingFilters() {
        // upcomingOnly = false turns off only the date filter, while the call with no argument
        // applies it.
        val all = client.fetchPublished(upcomingOnly = false).getOrThrow().items.map { it.id }
        val upcoming = client.fetchPublished().getOrThrow().items.map { it.id }
        assertEquals(listOf("evt-1", "evt-4"), all.take(2))
        // evt-5 is missing even without the date filter.
        assertFalse("evt-5" in all)
        assertEquals("evt-1", upcoming.first())
        // Every upcoming event is also in the full list, and evt-4 is not among the upcoming ones.
        assertTrue(upcoming.toString(), "evt-4" !in upcoming && all.containsAll(upcoming))
    }
}
