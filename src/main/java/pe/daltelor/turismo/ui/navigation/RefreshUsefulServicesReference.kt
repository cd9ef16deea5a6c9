/*
 * Wraps refreshUsefulServices in a no-argument lambda bound to the given viewModel.
 */
package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

internal fun RefreshUsefulServicesReference(viewModel: MainViewModel): () -> Unit =
    { viewModel.refreshUsefulServices() }
