package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

/**
 * Wraps refreshLocation so callers get a plain function with no arguments.
 */
internal fun RefreshLocationReference2(viewModel: MainViewModel): () -> Unit =
    { viewModel.refreshLocation() }
