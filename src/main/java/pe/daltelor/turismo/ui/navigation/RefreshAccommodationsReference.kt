/*
 * Wraps refreshAccommodations in a no-argument lambda bound to the given viewModel.
 */
package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

internal fun RefreshAccommodationsReference(viewModel: MainViewModel): () -> Unit =
    { viewModel.refreshAccommodations() }
