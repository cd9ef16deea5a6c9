/*
 * Holds fixed composable lambdas as properties of one object, so screens can pass the same
 * instances into content slots instead of writing these layouts inline. Each lambda draws a small
 * piece of branding: a letter mark, a tagline label, button contents, a location card and icon
 * badges. None takes parameters, so text, icons and sizes are the same on every call. nearbyCard
 * uses myLocationBadge as its circle's content, so changing that badge also changes the card.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist

/**
 * As an object, each property is created once, on first access, and is then shared by every
 * caller.
 */
internal object ComposableSingletons {
    /**
     * The Box wraps the letter and has no modifier, so the caller's container decides where the
     * letter sits. contentAlignment matters only when the parent forces a larger minimum size.
     */
    val brandLetter =
        @Composable
        {
            Box(
                contentAlignment = Alignment.Center,
                content = {
                    Text(
                        text = "G",
                        color = GrauGreen,
                        fontWeight = FontWeight.Black
                    )
                }
            )
        }

    /**
     * The 12dp horizontal and 7dp vertical padding sit inside the Row, so any background the
     * caller draws behind this lambda extends past the star and text by those amounts. The star is
     * decorative (null description), so only the text is read by screen readers.
     */
    val guideLabel =
        @Composable
        {
            Row(
                modifier = Modifier.padding(
                    horizontal = 12.dp,
                    vertical = 7.dp
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    Icon(
                        Icons.Default.Star,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = GrauGreen
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "TU GUÍA INTELIGENTE DE GRAU",
                        color = GrauGreen,
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            )
        }

    /**
     * Unlike the other properties, this one has a RowScope receiver, so it adds no Row of its own
     * and relies on the caller's row for horizontal order and alignment. With no tint or color
     * set, the icons and text take the content color the caller provides. Fixed width is 19 + 9 +
     * 7 + 18 = 53dp plus the text.
     */
    val discoverButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(
                Icons.Default.Explore,
                contentDescription = null,
                modifier = Modifier.size(19.dp)
            )
            Spacer(Modifier.width(9.dp))
            Text(
                text = "Descubrir",
                fontWeight = FontWeight.ExtraBold
            )
            Spacer(Modifier.width(7.dp))
            Icon(
                Icons.Default.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
        }

    /**
     * This lambda has no receiver, so it builds its own Row with 16dp side padding. The icon and
     * text are forced to white, so the container must supply a contrasting background for them to
     * show.
     */
    val mapButtonContent =
        @Composable
        {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    Icon(
                        Icons.Default.Map,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "Mapa",
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
            )
        }

    /**
     * In nearbyCard this is the content of a 52dp circle Surface, and Material3 Surface passes its
     * minimum size to its content. So this Box grows to 52dp and centers the 24dp icon, leaving
     * (52 - 24) / 2 = 14dp on each side.
     */
    val myLocationBadge =
        @Composable
        {
            Box(
                contentAlignment = Alignment.Center,
                content = {
                    Icon(
                        Icons.Default.MyLocation,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = GrauGold
                    )
                }
            )
        }

    val nearbyCard =
        @Composable
        {
            // Only the text Column is weighted, so it takes whatever width the fixed parts leave.
            // For example, a 360dp row minus 2 × 18dp padding leaves 324dp, and minus 52 + 14 + 20
            // = 86dp leaves 238dp for the title and the wrapping description.
            Row(
                modifier = Modifier.padding(18.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    Surface(
                        modifier = Modifier.size(52.dp),
                        shape = CircleShape,
                        color = GrauGreen,
                        content = ComposableSingletons.myLocationBadge
                    )
                    Spacer(Modifier.width(14.dp))
                    Column(
                        modifier = Modifier.weight(
                            weight = 1f
                        ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        content = {
                            Text(
                                text = "¿Qué tienes cerca?",
                                color = GrauInk,
                                fontWeight = FontWeight.Black,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Text(
                                text = "Usa tu ubicación para ordenar los atractivos por distancia.",
                                color = GrauMist,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    )
                    Icon(
                        Icons.Default.ArrowForward,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = GrauGreen
                    )
                }
            )
        }

    /**
     * Like the other badges, this is a Box that centers one decorative icon, so its final size and
     * position come from the container the caller places it in.
     */
    val arrowBadge =
        @Composable
        {
            Box(
                contentAlignment = Alignment.Center,
                content = {
                    Icon(
                        Icons.Default.ArrowForward,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = GrauGreen
                    )
                }
            )
        }

    /**
     * A 23dp gold info icon, centered within whatever size the caller's container gives it. Its
     * null description adds nothing for screen readers, so any meaning must come from nearby text.
     */
    val infoBadge =
        @Composable
        {
            Box(
                contentAlignment = Alignment.Center,
                content = {
                    Icon(
                        Icons.Default.Info,
                        contentDescription = null,
                        modifier = Modifier.size(23.dp),
                        tint = GrauGold
                    )
                }
            )
        }
}
