/*
 * Declares lookups over tourist sites: all sites, sites by category, featured sites, or one site
 * by id, which may be absent.
 */
package pe.daltelor.turismo.data

import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.TouristSite

interface TourismRepository {
    fun getSites(): List<TouristSite>
    fun getByCategory(category: SiteCategory): List<TouristSite>
    fun getFeaturedSites(): List<TouristSite>
    fun getSite(id: String): TouristSite?
}
