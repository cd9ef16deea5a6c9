package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

/**
 * Calls markLocationUnavailable every time it runs, and repeat calls are not suppressed.
 */
internal fun MarkLocationUnavailableReference2(viewModel: MainViewModel): () -> Unit =
    { viewModel.markLocationUnavailable() }
