package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

/**
 * Takes no arguments and only calls markLocationUnavailable on the captured viewModel.
 * Calls markLocationUnavailable every time it runs, and repeat calls are not suppressed.
 * The lambda keeps a reference to viewModel for as long as the lambda lives.
 */
internal fun MarkLocationUnavailableReference(viewModel: MainViewModel): () -> Unit =
    { viewModel.markLocationUnavailable() }
