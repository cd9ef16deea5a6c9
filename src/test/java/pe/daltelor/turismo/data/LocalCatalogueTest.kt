/*
 * Checks that LocalTourismRepository and FakeTourismRepository return the same nine sites and
 * agree on category, featured and id lookups.
 */
package pe.daltelor.turismo.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import pe.daltelor.turismo.model.SiteCategory

class LocalCatalogueTest {
    @Suppress("DEPRECATION")
    @Test
    fun localAndFakeRepositoriesServeTheSameCatalogue() {
        val local: TourismRepository = LocalTourismRepository()
        for (repository in listOf(local, FakeTourismRepository())) {
            val sites = repository.getSites()
            assertEquals(local.getSites(), sites)
            val ids = sites.map { it.id }
            assertEquals(9, ids.toSet().size)
            assertEquals(
                listOf("laguna-lliullita", "vicunas-lliullita", "bosque-manzanani", "laguna-occocco"),
                repository.getByCategory(SiteCategory.NATURE).map { it.id },
            )
            // The first four sites are the nature ones, so the remaining five, in list order, must
            // all be culture.
            assertEquals(ids.drop(4), repository.getByCategory(SiteCategory.CULTURE).map { it.id })
            assertEquals(emptyList<Any>(), repository.getByCategory(SiteCategory.ARCHAEOLOGY))
            // Every site except iglesia-curasco is featured, in catalogue order.
            assertEquals(ids - "iglesia-curasco", repository.getFeaturedSites().map { it.id })
            assertEquals("Laguna de Lliullita", repository.getSite("laguna-lliullita")?.name)
            // Lookup by id is case-sensitive, and an unknown id gives null.
            assertNull(repository.getSite("Laguna-Lliullita"))
            assertNull(repository.getSite("sitio-inexistente"))
        }
    }
}
