/*
 * Defines the fixed set of navigation targets, each pairing a route string with a user-facing
 * label and an icon. Top-level screens use plain routes. Detail screens use a pattern with one
 * placeholder in braces, and their createRoute fills in the id: Detail.createRoute("42") gives
 * "site/42", which matches "site/{siteId}". Because the class is sealed, every subtype is declared
 * here, so a when over Destination can be exhaustive.
 */
package pe.daltelor.turismo.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Route
import androidx.compose.ui.graphics.vector.ImageVector

sealed class Destination(val route: String, val label: String, val icon: ImageVector) {
    data object Home : Destination("home", "Inicio", Icons.Default.Home)
    data object Map : Destination("map", "Mapa", Icons.Default.Map)
    data object Routes : Destination("routes", "Rutas", Icons.Default.Route)
    data object Events : Destination("events", "Agenda", Icons.Default.Event)
    data object Gastronomy : Destination("gastronomy", "Sabores", Icons.Default.Restaurant)
    data object Favorites : Destination("favorites", "Guardados", Icons.Default.Favorite)
    data object More : Destination("more", "Más", Icons.Default.MoreHoriz)
    data object Explore : Destination("explore", "Explorar", Icons.Default.Explore)
    data object Accommodation : Destination("accommodations", "Dormir", Icons.Default.Hotel)
    data object Services : Destination("services", "Ayuda", Icons.Default.Info)
    /**
     * The placeholder here is siteId, while the other detail routes use itemId, so code that reads
     * this argument must use the matching key.
     */
    data object Detail : Destination("site/{siteId}", "Detalle", Icons.Default.Explore) {
        fun createRoute(siteId: String): String = "site/$siteId"
    }
    data object RouteDetail : Destination("route/{itemId}", "Detalle ruta", Icons.Default.Route) {
        fun createRoute(itemId: String): String = "route/$itemId"
    }
    data object EventDetail : Destination("event/{itemId}", "Detalle evento", Icons.Default.Event) {
        fun createRoute(itemId: String): String = "event/$itemId"
    }
    /**
     * Shares the "gastronomy" prefix with the Gastronomy list route, and the extra path segment
     * keeps the two patterns distinct.
     */
    data object GastronomyDetail : Destination("gastronomy/{itemId}", "Detalle gastronómico", Icons.Default.Restaurant) {
        fun createRoute(itemId: String): String = "gastronomy/$itemId"
    }
    data object AccommodationDetail : Destination("accommodation/{itemId}", "Detalle hospedaje", Icons.Default.Hotel) {
        fun createRoute(itemId: String): String = "accommodation/$itemId"
    }
}
