/*
 * Renders the full detail page for one gastronomy item, or a centered placeholder message when the
 * item is null. The page is one vertically scrolling column: a fixed-height hero with the media
 * image, a gradient, back and share buttons and the title block, followed by sections that appear
 * only when their fields are present. The private helpers RoundIconButton, DetailMetric and
 * ActionRow draw the repeated pieces. Taps on share, map, WhatsApp and call pass the item or its
 * fields, with the Context read during composition, to the util functions.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import pe.daltelor.turismo.model.GastronomyItem
import pe.daltelor.turismo.model.GastronomyType
import pe.daltelor.turismo.ui.components.GastronomyMediaImage
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface
import pe.daltelor.turismo.ui.theme.GrauTerracotta
import pe.daltelor.turismo.ui.util.dialServicePhone
import pe.daltelor.turismo.ui.util.openGastronomyInMaps
import pe.daltelor.turismo.ui.util.openServiceWhatsApp
import pe.daltelor.turismo.ui.util.shareGastronomy

@Composable
fun GastronomyDetailScreen(item: GastronomyItem?, onBack: () -> Unit) {
    // A null item gets the placeholder and an early return. Past this point the parameter is
    // smart-cast to non-null, so the rest of the body reads its fields directly.
    if (item == null) {
        Box(Modifier.fillMaxSize().background(GrauCream), contentAlignment = Alignment.Center) {
            Text("Contenido gastronómico no disponible", color = GrauMist)
        }
        return
    }
    // The Context is read here, during composition, because the click lambdas below run outside
    // composition, where CompositionLocals cannot be read.
    val context = LocalContext.current
    // The whole page scrolls as one unit. The gallery further down is a horizontal LazyRow, so it
    // does not compete with this vertical scroll.
    Column(Modifier.fillMaxSize().background(GrauCream).verticalScroll(rememberScrollState())) {
        // Box children are drawn in declaration order: the image first, the gradient over it, then
        // the buttons and the title block on top.
        Box(Modifier.fillMaxWidth().height(360.dp)) {
            GastronomyMediaImage(item, Modifier.fillMaxSize())
            // Three gradient stops: a light darkening at the top behind the buttons, a clear
            // middle, and a heavier darkening at the bottom behind the white title text.
            Box(Modifier.fillMaxSize().background(
                Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.24f), Color.Transparent, Color.Black.copy(alpha = 0.70f)))
            ))
            // statusBarsPadding keeps the back and share buttons out of the status bar inset area
            // before the 14dp padding is added.
            Row(Modifier.fillMaxWidth().statusBarsPadding().padding(14.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                RoundIconButton(Icons.Default.ArrowBack, "Volver", onBack)
                RoundIconButton(Icons.Default.Share, "Compartir") { shareGastronomy(context, item) }
            }
            Column(Modifier.align(Alignment.BottomStart).padding(22.dp)) {
                // The badge colour is chosen by type: DISH gets terracotta, and every other type
                // gets green.
                Surface(shape = RoundedCornerShape(100.dp), color = if (item.type == GastronomyType.DISH) GrauTerracotta else GrauGreen) {
                    Text(item.type.label, color = Color.White, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp))
                }
                Spacer(Modifier.height(10.dp))
                Text(item.name, style = MaterialTheme.typography.headlineLarge, color = Color.White, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(5.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.LocationOn, null, Modifier.size(17.dp), tint = GrauGold)
                    Spacer(Modifier.width(5.dp))
                    Text(item.district, style = MaterialTheme.typography.bodyMedium, color = Color.White.copy(alpha = 0.86f))
                }
            }
        }
        Column(Modifier.padding(horizontal = 20.dp, vertical = 22.dp)) {
            Text(item.shortDescription, style = MaterialTheme.typography.titleMedium, color = GrauGreen, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(18.dp))
            // The metrics block, including its trailing 22dp gap, is emitted only when at least
            // one of hours, price or address is set. This avoids an empty gap before the
            // description.
            if (item.openingHours != null || item.priceRange != null || item.address != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Each present metric takes weight 1f. With both hours and price they split
                    // the row equally around the 10dp gap; with only one, it fills the whole row.
                    item.openingHours?.let { DetailMetric(Icons.Default.Schedule, "Horario", it, Modifier.weight(1f)) }
                    item.priceRange?.let { DetailMetric(Icons.Default.Payments, "Precio", it, Modifier.weight(1f)) }
                }
                // The address gets its own full-width metric below the row, since an address is
                // usually longer than hours or a price.
                item.address?.let {
                    Spacer(Modifier.height(10.dp))
                    DetailMetric(Icons.Default.Storefront, "Dirección", it, Modifier.fillMaxWidth())
                }
                Spacer(Modifier.height(22.dp))
            }
            Text("Sobre este lugar", style = MaterialTheme.typography.headlineSmall, color = GrauInk, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(8.dp))
            Text(item.description, style = MaterialTheme.typography.bodyLarge, color = GrauMist)
            // The gallery appears only for two or more photos, so an empty or single-photo list
            // skips this section entirely.
            if (item.photos.size > 1) {
                Spacer(Modifier.height(28.dp))
                Text("Galería", style = MaterialTheme.typography.headlineSmall, color = GrauInk, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(12.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The index is ignored. Each photo's url is loaded by Coil, its caption
                    // becomes the content description, and the image is cropped to fill a fixed
                    // 250 by 150dp tile.
                    itemsIndexed(item.photos) { _, photo ->
                        Surface(shape = RoundedCornerShape(22.dp), color = GrauSurface) {
                            AsyncImage(
                                model = photo.url,
                                contentDescription = photo.caption,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.size(width = 250.dp, height = 150.dp)
                            )
                        }
                    }
                }
            }
            // The heading shows for every RESTAURANT, and for other types only when at least one
            // of phone, whatsapp, address or latitude is set.
            if (item.type == GastronomyType.RESTAURANT || item.phone != null || item.whatsapp != null || item.address != null || item.latitude != null) {
                Spacer(Modifier.height(30.dp))
                Text("Contacto y ubicación", style = MaterialTheme.typography.headlineSmall, color = GrauInk, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(12.dp))
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The map row is offered when any of latitude, address or mapQuery exists. The
                    // whole item is handed to openGastronomyInMaps.
                    if (item.latitude != null || item.address != null || item.mapQuery != null) {
                        ActionRow(Icons.Default.LocationOn, "Ver ubicación", "Abrir en Google Maps", GrauGreen) { openGastronomyInMaps(context, item) }
                    }
                    // The WhatsApp value is shown as the subtitle and passed, together with the
                    // item name, to openServiceWhatsApp.
                    item.whatsapp?.let { ActionRow(Icons.Default.Chat, "WhatsApp", it, Color(0xFF277A4B)) { openServiceWhatsApp(context, it, item.name) } }
                    // The phone string is both displayed and handed unchanged to dialServicePhone.
                    item.phone?.let { ActionRow(Icons.Default.Call, "Llamar", it, GrauTerracotta) { dialServicePhone(context, it) } }
                }
            }
            Spacer(Modifier.height(36.dp))
            // A closing banner with fixed text and no click handler, reusing DetailMetric for its
            // icon-and-text layout.
            Surface(shape = RoundedCornerShape(24.dp), color = GrauGreen, modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
                    DetailMetric(Icons.Default.Storefront, "Planifica tu visita", "Grau Travel", Modifier.weight(1f))
                }
            }
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Draws a 46dp circular, semi-transparent dark surface so the white icon stays visible over any
 * image. The label becomes the icon's content description.
 */
@Composable
private fun RoundIconButton(icon: ImageVector, label: String, onClick: () -> Unit) { Surface(shape = RoundedCornerShape(50), color = Color.Black.copy(alpha = 0.38f), modifier = Modifier.size(46.dp)) { IconButton(onClick = onClick) { Icon(icon, label, tint = Color.White) } } }

@Composable
private fun DetailMetric(icon: ImageVector, title: String, value: String, modifier: Modifier) {
    Surface(shape = RoundedCornerShape(18.dp), color = Color.White, modifier = modifier) {
        Row(Modifier.padding(13.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(50), color = GrauSurface, modifier = Modifier.size(38.dp)) { Box(contentAlignment = Alignment.Center) { Icon(icon, null, tint = GrauGreen, modifier = Modifier.size(18.dp)) } }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.labelSmall, color = GrauMist)
                Text(value, style = MaterialTheme.typography.labelLarge, color = GrauInk, maxLines = 2, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}

@Composable
private fun ActionRow(icon: ImageVector, title: String, subtitle: String, accent: Color, onClick: () -> Unit) {
    Surface(onClick = onClick, shape = RoundedCornerShape(18.dp), color = Color.White, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(50), color = accent.copy(alpha = 0.10f), modifier = Modifier.size(42.dp)) { Box(contentAlignment = Alignment.Center) { Icon(icon, null, tint = accent, modifier = Modifier.size(20.dp)) } }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.labelLarge, color = GrauInk, fontWeight = FontWeight.ExtraBold)
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = GrauMist, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
