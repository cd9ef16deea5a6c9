/*
 * Holds two fixed composable lambdas for slot parameters: a white close icon and a bold
 * "REFERENCIAL" badge label colored with the theme's GrauGold.
 */
package pe.daltelor.turismo.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import pe.daltelor.turismo.ui.theme.GrauGold

/**
 * The explicit white tint replaces the inherited content color.
 */
val closeIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "Cerrar",
        tint = Color.White
    )
}

/**
 * The padding sits inside the text's own bounds, so any background the caller draws around it
 * leaves 8dp and 4dp margins.
 */
val referenceBadgeText: @Composable () -> Unit = @Composable {
    Text(
        text = "REFERENCIAL",
        modifier = Modifier
            .padding(
                horizontal = 8.dp,
                vertical = 4.dp
            ),
        color = GrauGold,
        fontWeight = FontWeight.Black,
        style = MaterialTheme.typography.labelSmall
    )
}
