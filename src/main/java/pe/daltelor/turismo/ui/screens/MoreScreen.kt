/*
 * Builds a menu screen that sends the user to five other sections through callbacks the caller
 * supplies. MoreScreen draws a gradient header and then a column of five cards, each made by
 * MoreEntry and wired to exactly one callback. What each tap opens is decided entirely by those
 * callbacks, so the screen holds no state and does no navigation itself.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist

@Composable
fun MoreScreen(onGastronomy: () -> Unit, onAccommodation: () -> Unit, onEvents: () -> Unit, onServices: () -> Unit, onFavorites: () -> Unit) {
    // The cream background fills the whole screen, so the space below the last card stays cream
    // rather than transparent.
    Column(Modifier.fillMaxSize().background(GrauCream)) {
        // The background is applied before statusBarsPadding, so the gradient runs up under the
        // status bar while the text starts below it. The gradient goes from GrauGreen at the top
        // to a fixed darker teal at the bottom.
        Column(Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(GrauGreen, Color(0xFF294F54)))).statusBarsPadding().padding(horizontal = 22.dp, vertical = 26.dp)) {
            Text("MÁS DE GRAU", color = GrauGold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(5.dp))
            Text("Todo para tu viaje", color = Color.White, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(8.dp))
            // The subtitle uses white at 75% alpha so it reads as secondary to the heading above
            // it.
            Text("Comida, hospedaje, agenda, ayuda y tus lugares guardados en un solo espacio.", color = Color.White.copy(alpha = .75f), style = MaterialTheme.typography.bodyMedium)
        }
        // spacedBy adds 12dp only between the cards, not above the first card or below the last
        // one.
        Column(Modifier.padding(horizontal = 20.dp, vertical = 22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The order of these calls is the order the cards appear on screen, and each card
            // passes its callback through unchanged.
            MoreEntry(Icons.Filled.Restaurant, "Sabores", "Platos típicos y dónde comer", onGastronomy)
            MoreEntry(Icons.Filled.Hotel, "Dormir", "Hospedajes y alojamientos", onAccommodation)
            MoreEntry(Icons.Filled.Event, "Agenda", "Fiestas, ferias y próximos eventos", onEvents)
            MoreEntry(Icons.Filled.Info, "Ayuda y servicios", "Salud, policía, transporte y emergencias", onServices)
            MoreEntry(Icons.Filled.Favorite, "Guardados", "Tus atractivos favoritos", onFavorites)
        }
    }
}

/**
 * Renders one tappable card with an icon tile, a title, a subtitle and a trailing chevron, and
 * calls onClick on each tap.
 */
@Composable
private fun MoreEntry(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(24.dp), color = Color.White, shadowElevation = 2.dp) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon has a null content description, so screen readers skip it and announce the
            // title and subtitle instead.
            Surface(Modifier.size(52.dp), RoundedCornerShape(18.dp), color = GrauGreen.copy(alpha = .09f)) { Box(contentAlignment = Alignment.Center) { Icon(icon, null, Modifier.size(24.dp), tint = GrauGreen) } }
            Spacer(Modifier.size(13.dp))
            // weight(1f) gives the text column all the width left over, which pushes the chevron
            // to the card's end edge.
            Column(Modifier.weight(1f)) { Text(title, color = GrauInk, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold); Spacer(Modifier.height(2.dp)); Text(subtitle, color = GrauMist, style = MaterialTheme.typography.bodySmall) }
            Text("›", color = GrauGreen, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }
    }
}
