package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

/**
 * Takes no arguments and only calls markLocationUnavailable on the captured viewModel.
 */
internal fun MarkLocationUnavailableReference(viewModel: MainViewModel): () -> Unit =
    { viewModel.markLocationUnavailable() }
