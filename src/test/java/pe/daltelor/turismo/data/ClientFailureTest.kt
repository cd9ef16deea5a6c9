/*
 * Runs all six content clients against one base URL to check how they report an HTTP error and an
 * unreachable server.
 */
package pe.daltelor.turismo.data

import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pe.daltelor.turismo.StandInRule

@RunWith(RobolectricTestRunner::class)
class ClientFailureTest {
    @get:Rule
    val standIn = StandInRule()

    private fun fetchAll(base: String): List<Result<Any>> = listOf(
        ApiTourismClient(base).fetchAttractions(),
        ApiEventClient(base).fetchPublished(),
        ApiRouteClient(base).fetchPublished(),
        ApiUsefulServiceClient(base).fetchPublished(),
        ApiGastronomyClient(base).fetchPublished(),
        ApiAccommodationClient(base).fetchPublished(),
    )

    @Test
    fun notFoundCarriesTheBodyAndAServerThatIsDownFails() {
        val origin = standIn.server.origin
        // Under the /v9 prefix no path is known, so each fetch fails with the status and the
        // server's body in its message. The zip order must match the client order in fetchAll.
        for ((result, section) in fetchAll("$origin/v9").zip(listOf("attractions", "events", "routes", "services", "gastronomy", "accommodations"))) {
            assertEquals("""API respondió HTTP 404: {"error":"not found: /v9/$section"}""", result.exceptionOrNull()?.message)
        }
        // This must come after the 404 checks. From here each fetch returns an IOException inside
        // its Result instead of throwing.
        standIn.server.stop()
        for (result in fetchAll(origin)) {
            assertTrue(result.toString(), result.exceptionOrNull() is IOException)
        }
    }
}
