package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

/**
 * Toggles by site id, using the viewModel this lambda was built with.
 * The site id reaches toggleFavorite unchanged, whatever its content.
 */
internal fun ToggleFavoriteReference(viewModel: MainViewModel): (String) -> Unit =
    { siteId -> viewModel.toggleFavorite(siteId) }
