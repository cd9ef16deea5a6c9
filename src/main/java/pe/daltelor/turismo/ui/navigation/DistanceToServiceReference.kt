/*
 * Wraps distanceToService in a lambda bound to viewModel, returning any null result unchanged.
 */
package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel
import pe.daltelor.turismo.model.UsefulService

internal fun DistanceToServiceReference(viewModel: MainViewModel): (UsefulService) -> Double? =
    { service -> viewModel.distanceToService(service) }
