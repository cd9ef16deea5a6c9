/*
 * Wraps updateSearch in a lambda that forwards the query string unchanged.
 */
package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

internal fun UpdateSearchReference(viewModel: MainViewModel): (String) -> Unit =
    { query -> viewModel.updateSearch(query) }
