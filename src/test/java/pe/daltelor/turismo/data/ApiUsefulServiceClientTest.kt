/*
 * Checks that ApiUsefulServiceClient parses and orders services, and that a fetch returns the
 * server's published ones.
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
import pe.daltelor.turismo.model.UsefulServiceType

@RunWith(RobolectricTestRunner::class)
class ApiUsefulServiceClientTest {
    @get:Rule
    val standIn = StandInRule()

    private val client by lazy { ApiUsefulServiceClient() }

    @Test
    fun parsePutsEmergenciesFirstThenPriorityThenName() {
        // The string element is skipped rather than failing the list. Emergencies come first, s4
        // (priority 5) before s3 (priority 1), so higher priority wins. Then s2 and s5 tie at 9
        // and go by name, Alfa before Bazar. s1 has no priority and comes last.
        val services = client.parse(
            """[{"id":"s1","name":"Botica","district":"D","type":"pharmacy","phone":" 983 ","address":"","latitude":"?"},
            "texto",
            {"id":"s2","name":"Alfa","district":"D","priority":9},
            {"id":"s3","name":"Zeta","district":"D","isEmergency":true,"priority":1,"type":"grifo"},
            {"id":"s4","name":"Posta","district":"D","isEmergency":true,"priority":5,"type":"HEALTH"},
            {"id":"s5","name":"Bazar","district":"D","priority":9}]""",
        )
        assertEquals(listOf("s4", "s3", "s2", "s5", "s1"), services.map { it.id })
        val pharmacy = services.last()
        assertEquals(UsefulServiceType.PHARMACY, pharmacy.type)
        assertEquals("983", pharmacy.phone)
        assertNull(pharmacy.address)
        assertNull(pharmacy.latitude)
        // The unrecognised type "grifo" of s3 falls back to OTHER.
        assertEquals(UsefulServiceType.OTHER, services[1].type)
        // This object has no district, which the parser requires, so the whole call throws.
        assertThrows(JSONException::class.java) { client.parse("""[{"id":"s","name":"N"}]""") }
    }

    @Test
    fun fetchGetsOnlyPublishedServicesFromTheServer() {
        val services = client.fetchPublished().getOrThrow().items
        assertEquals(listOf("srv-1", "srv-2", "srv-3", "srv-4", "srv-5"), services.map { it.id })
        assertEquals(UsefulServiceType.TRANSPORT, services[2].type)
    }
}
