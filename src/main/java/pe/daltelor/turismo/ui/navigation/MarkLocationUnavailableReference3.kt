package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

/**
 * The lambda keeps a reference to viewModel for as long as the lambda lives.
 */
internal fun MarkLocationUnavailableReference3(viewModel: MainViewModel): () -> Unit =
    { viewModel.markLocationUnavailable() }
