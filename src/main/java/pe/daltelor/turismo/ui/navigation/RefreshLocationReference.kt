package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

/**
 * Each call runs refreshLocation again, since repeated calls are not merged here.
 */
internal fun RefreshLocationReference(viewModel: MainViewModel): () -> Unit =
    { viewModel.refreshLocation() }
