/*
 * Wraps selectCategory in a lambda, passing a null category through to selectCategory unchanged.
 */
package pe.daltelor.turismo.ui.navigation

import pe.daltelor.turismo.MainViewModel
import pe.daltelor.turismo.model.SiteCategory

internal fun SelectCategoryReference(viewModel: MainViewModel): (SiteCategory?) -> Unit =
    { category -> viewModel.selectCategory(category) }
