/*
 * Holds one static composable lambda for the gastronomy detail screen. It lays out a padded column
 * with a gold label, a bold white headline and dimmed white fine print, separated by 6dp and 5dp
 * spacers. It keeps no state and reads its typography from MaterialTheme when it is composed.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.ui.theme.GrauGold

// Static composable lambdas shared by the gastronomy detail screen.
internal object ComposableSingletonsGastronomyDetailScreen {

    /**
     * Top arrangement and Start alignment are the Column defaults, written out here.
     */
    val closingNote: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("DESCUBRE GRAU", color = GrauGold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(6.dp))
            // The white text brings no background of its own, so the container it is placed in
            // must supply the contrast.
            Text("Consume local y confirma horarios antes de visitar.", color = Color.White, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(5.dp))
            // The 0.72 alpha dims this fine print below the fully opaque headline above it.
            Text("La información puede ser actualizada desde el panel turístico sin reinstalar la aplicación.", color = Color.White.copy(alpha = 0.72f), style = MaterialTheme.typography.bodySmall)
        }
    }
}
