/*
 * Holds the favorites screen's composable lambdas as object properties, so each one is built once
 * and the same instance is handed to every caller. emptyStateIcon and exploreButtonContent stand
 * alone. storageNote is the bare text that storageNoteItem wraps in a translucent gold rounded
 * Surface, ready to use as a lazy list item. None of them keep state, and their only ordering need
 * is between storageNote and storageNoteItem.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen

// Static composable lambdas shared by the favorites screen.
internal object ComposableSingletonsFavoritesScreen {

    /**
     * The Box centers the icon inside whatever size the caller gives it. The null content
     * description marks the heart as decorative for accessibility services.
     */
    val emptyStateIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // The tint is fixed to GrauGreen rather than read from the theme, so it does not
            // follow theme color changes.
            Icon(Icons.Filled.Favorite, null, Modifier.size(30.dp), tint = GrauGreen)
        }
    }

    /**
     * The RowScope receiver lets this be passed to any content slot typed as a row, where the
     * icon, 8dp spacer and label sit side by side.
     */
    val exploreButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Explore,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.size(8.dp))
        Text("Explorar Grau", fontWeight = FontWeight.ExtraBold)
    }

    /**
     * The 16dp padding sits inside the Surface that storageNoteItem wraps around this text.
     */
    val storageNote: @Composable () -> Unit = {
        Text(
            text = "Tus favoritos se guardan automáticamente en este dispositivo.",
            modifier = Modifier.padding(16.dp),
            color = GrauGreen,
            style = MaterialTheme.typography.bodySmall
        )
    }

    /**
     * Reuses storageNote as its content, so that property must stay declared above this
     * one. Object properties initialize in declaration order, and a later one would still be null
     * here.
     */
    val storageNoteItem: @Composable LazyItemScope.() -> Unit = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(22.dp),
            color = GrauGold.copy(alpha = 0.22f),
            content = storageNote
        )
    }
}
