package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel

/**
 * The site id reaches toggleFavorite unchanged, whatever its content.
 */
internal fun ToggleFavoriteReference2(viewModel: MainViewModel): (String) -> Unit =
    { siteId -> viewModel.toggleFavorite(siteId) }
