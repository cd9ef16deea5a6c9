/*
 * Wraps navigateTo so callers get a lambda already bound to navController.
 */
package pe.daltelor.turismo.ui.navigation

import androidx.navigation.NavHostController

internal fun NavigateToReference(navController: NavHostController): (Destination) -> Unit =
    { destination -> navigateTo(navController, destination) }
