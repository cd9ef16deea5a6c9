package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel
import pe.daltelor.turismo.model.TouristSite

/**
 * The result of distanceTo is returned unchanged, so a null reaches the caller as is.
 * Calls distanceTo on each use, so no value is cached here.
 * A null from distanceTo is returned as is, so callers must handle it.
 */
internal fun DistanceToSiteReference(viewModel: MainViewModel): (TouristSite) -> Double? =
    { site -> viewModel.distanceTo(site) }
