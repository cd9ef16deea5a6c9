package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel
import pe.daltelor.turismo.model.TouristSite

/**
 * A null from distanceTo is returned as is, so callers must handle it.
 */
internal fun DistanceToSiteReference3(viewModel: MainViewModel): (TouristSite) -> Double? =
    { site -> viewModel.distanceTo(site) }
