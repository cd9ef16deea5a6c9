/*
 * Wraps updateNearbyMode in a lambda that forwards the Boolean flag unchanged.
 */
package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

internal fun UpdateNearbyModeReference(viewModel: MainViewModel): (Boolean) -> Unit =
    { nearby -> viewModel.updateNearbyMode(nearby) }
