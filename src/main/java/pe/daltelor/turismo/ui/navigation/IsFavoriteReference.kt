/*
 * Wraps isFavorite in a lambda that passes the site id unchanged.
 */
package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

internal fun IsFavoriteReference(viewModel: MainViewModel): (String) -> Boolean =
    { siteId -> viewModel.isFavorite(siteId) }
