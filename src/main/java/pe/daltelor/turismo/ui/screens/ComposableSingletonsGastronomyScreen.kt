/*
 * Holds ready-made composable lambdas for the gastronomy screen's search field, header badge,
 * empty state and refresh controls. Each is created once as a property of a singleton object, so a
 * caller passing one gets the same lambda instance every time. None takes parameters or reads
 * state, so each draws the same content on every call.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalDining
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.ui.theme.GrauGreen

internal object ComposableSingletonsGastronomyScreen {
    val searchPlaceholder: @Composable () -> Unit = @Composable {
        Text("Buscar plato, restaurante o distrito")
    }

    val searchIcon: @Composable () -> Unit = @Composable {
        // The null description leaves this icon unannounced by screen readers.
        Icon(Icons.Default.Search, contentDescription = null)
    }

    val headerBadge: @Composable () -> Unit = @Composable {
        Box(contentAlignment = Alignment.Center) { Icon(Icons.Default.LocalDining, null, tint = GrauGreen) }
    }

    val refreshIcon: @Composable () -> Unit = @Composable {
        // This is the only icon here with a description, so it stays announced when it stands
        // alone.
        Icon(Icons.Default.Refresh, "Actualizar", tint = Color.White)
    }

    val emptyStateIcon: @Composable () -> Unit = @Composable {
        // The explicit 30dp size enlarges this icon beyond the default size used in headerBadge.
        Box(contentAlignment = Alignment.Center) { Icon(Icons.Default.Restaurant, null, Modifier.size(30.dp), tint = GrauGreen) }
    }

    val refreshButtonContent: @Composable () -> Unit = @Composable {
        // The row adds its own padding and spacing, and the icon has no description because the
        // text beside it says the same thing.
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) { Icon(Icons.Default.Refresh, null, Modifier.size(18.dp), tint = Color.White); Spacer(Modifier.size(7.dp)); Text("Actualizar", color = Color.White, fontWeight = FontWeight.Bold) }
    }
}
