/*
 * Holds four fixed composable lambdas of type @Composable () -> Unit as top-level values, so
 * callers can pass the same content into slot parameters without writing it inline each time. Two
 * are icons with Spanish accessibility descriptions, and two are styled text labels: an
 * OpenStreetMap attribution and a retry caption.
 */
package pe.daltelor.turismo.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * No tint is given, so the icon takes Material's inherited content color from whatever component
 * hosts it.
 */
val zoomInIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = "Acercar"
    )
}

val zoomOutIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.Remove,
        contentDescription = "Alejar"
    )
}

/**
 * The text color is a fixed value, not a theme color, so it does not change with light or dark
 * theme.
 */
val osmAttributionText: @Composable () -> Unit = @Composable {
    Text(
        text = "© OpenStreetMap contributors",
        modifier = Modifier
            .padding(
                horizontal = 6.dp,
                vertical = 3.dp
            ),
        color = Color(0xFF45534DL),
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * Fixed white overrides the host's content color, and this padding adds to any padding the host
 * applies.
 */
val retryButtonText: @Composable () -> Unit = @Composable {
    Text(
        text = "Reintentar",
        modifier = Modifier
            .padding(
                horizontal = 10.dp,
                vertical = 7.dp
            ),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
}
