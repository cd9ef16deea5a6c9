/*
 * Holds composable lambdas as object-level values, so each one is built once and the same instance
 * is handed out wherever it is used. launchScreenContent runs inside an AnimatedVisibilityScope
 * and delegates to LaunchScreen, while launchLogo draws one styled letter.
 */
package pe.daltelor.turismo.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import pe.daltelor.turismo.ui.theme.GrauGreen

internal object ComposableSingletonsAppNavigation {
    // Content shown while the launch screen is animated in or out.
    val launchScreenContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        LaunchScreen()
    }

    // Centered brand letter.
    val launchLogo: @Composable () -> Unit = {
        Box(
            contentAlignment = Alignment.Center
        ) {
            // The Box has no size modifier, so it wraps the text and the centering only shows when
            // a parent gives it a larger minimum size.
            Text(
                text = "G",
                style = MaterialTheme.typography.headlineLarge,
                color = GrauGreen,
                fontWeight = FontWeight.Black
            )
        }
    }
}
