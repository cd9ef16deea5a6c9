package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

/**
 * Each call runs refreshLocation again, since repeated calls are not merged here.
 * Wraps refreshLocation so callers get a plain function with no arguments.
 * Binds refreshLocation to this viewModel, so another instance needs another factory call.
 */
internal fun RefreshLocationReference(viewModel: MainViewModel): () -> Unit =
    { viewModel.refreshLocation() }
