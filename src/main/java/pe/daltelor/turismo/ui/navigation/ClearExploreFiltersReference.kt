/*
 * Wraps clearExploreFilters in a lambda bound to the given viewModel.
 */
package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

internal fun ClearExploreFiltersReference(viewModel: MainViewModel): () -> Unit =
    { viewModel.clearExploreFilters() }
