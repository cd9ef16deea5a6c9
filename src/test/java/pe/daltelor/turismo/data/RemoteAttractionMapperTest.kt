/*
 * Checks mapRemoteAttractions on parsed attractions. Unpublished ones are dropped, featured ones
 * sort first and the rest by name, and categories, styles, descriptions, coordinates, altitude and
 * photos get normalised or fallback values.
 */
package pe.daltelor.turismo.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.VisualStyle

@RunWith(RobolectricTestRunner::class)
class RemoteAttractionMapperTest {
    @Test
    fun mapsPublishedAttractionsWithFallbacksFeaturedFirst() {
        val sites = mapRemoteAttractions(
            ApiTourismClient().parseAttractions(
                """[
                {"id":"s1","name":"Zeta","district":"Mamara","category":" Arqueología ","description":" a  ${"b".repeat(144)}  ${"c".repeat(100)} ",
                 "visualStyle":"volcán","latitude":-14.1,"coordinatesExact":true},
                {"id":"s2","slug":"beta","name":"Beta","district":"D","category":"aventura","description":"${"c".repeat(150)}",
                 "visualStyle":" lagoon ","latitude":-14.1,"longitude":-72.8,"coordinatesExact":true,"featured":true,"altitude":4350,
                 "photos":[{"url":"/m/a.jpg","position":1},{"url":"b.jpg","caption":"Cima","position":2},{"url":"http://cdn/c.jpg","isCover":true}]},
                {"id":"s3","name":"Alfa","district":"D","category":"Naturaleza","description":"T","published":false},
                {"id":"s4","name":"Alfa","district":"D","category":"GASTRONOMÍA","description":"T","shortDescription":"  Corta "},
                {"id":"s5","name":"Omega","district":"D","category":"Fiesta patronal","description":"T"}
                ]""",
            ),
        )
        // s3 is unpublished and gone. The featured s2 leads under its slug "beta", then Alfa,
        // Omega and Zeta by name.
        assertEquals(listOf("beta", "s4", "s5", "s1"), sites.map { it.id })
        val (featured, food, culture, stone) = sites

        assertEquals(SiteCategory.NATURE, featured.category)
        assertEquals(VisualStyle.LAGOON, featured.visualStyle)
        assertTrue(featured.coordinatesExact)
        assertEquals("c".repeat(150), featured.shortDescription)
        assertEquals("4350 m s. n. m.", featured.altitude)
        assertEquals("s2", featured.serverId)
        assertEquals(
            listOf("http://cdn/c.jpg" to "Beta", "https://turismo.example/m/a.jpg" to "Beta", "https://turismo.example/b.jpg" to "Cima"),
            featured.photos.map { it.url to it.caption },
        )

        // Neither s4 nor s5 sets a visual style, and both get TOWN. "Fiesta patronal" maps to
        // CULTURE.
        assertEquals(SiteCategory.GASTRONOMY to VisualStyle.TOWN, food.category to food.visualStyle)
        assertEquals("Corta", food.shortDescription)
        assertEquals(SiteCategory.CULTURE to VisualStyle.TOWN, culture.category to culture.visualStyle)

        assertEquals(SiteCategory.ARCHAEOLOGY, stone.category)
        assertEquals(VisualStyle.STONE_FOREST, stone.visualStyle)
        // A latitude without a longitude makes coordinatesExact false even though the input says
        // true.
        assertFalse(stone.coordinatesExact)
        // Runs of spaces collapse, giving 247 characters. The text is cut at the last word break
        // that fits: "a" plus the 144 b's (146 characters), then an ellipsis. The 150 c's of s2
        // are kept whole.
        assertEquals("a " + "b".repeat(144) + "…", stone.shortDescription)
        // The full description is only trimmed at its ends; inner double spaces stay.
        assertEquals("a  " + "b".repeat(144) + "  " + "c".repeat(100), stone.description)
        assertEquals("ARQUEOLOGÍA", stone.eyebrow)
        assertEquals("Zeta, Mamara, Grau, Apurímac, Perú", stone.mapQuery)
    }
}
