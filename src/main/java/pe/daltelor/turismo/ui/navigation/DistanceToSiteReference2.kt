package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel
import pe.daltelor.turismo.model.TouristSite

/**
 * Calls distanceTo on each use, so no value is cached here.
 */
internal fun DistanceToSiteReference2(viewModel: MainViewModel): (TouristSite) -> Double? =
    { site -> viewModel.distanceTo(site) }
