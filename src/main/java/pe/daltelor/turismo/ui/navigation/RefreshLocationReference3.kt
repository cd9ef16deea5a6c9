package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

/**
 * Binds refreshLocation to this viewModel, so another instance needs another factory call.
 */
internal fun RefreshLocationReference3(viewModel: MainViewModel): () -> Unit =
    { viewModel.refreshLocation() }
