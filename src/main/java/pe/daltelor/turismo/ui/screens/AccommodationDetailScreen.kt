/*
 * Builds the detail page for one accommodation as a single vertically scrolling Compose column: a
 * 360dp hero image with overlay controls and title, then body sections that each appear only when
 * their data is present. A null item short-circuits to a centered placeholder message. Share,
 * maps, call and WhatsApp actions are handed to the ui.util helpers, all using the same Context
 * read once during composition. The private composables further down supply the round overlay
 * buttons, metric cards, service chips and contact buttons, and each takes a caller-supplied
 * Modifier or click lambda so the screen controls its sizing and behaviour.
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.NorthEast
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Verified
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.Accommodation
import pe.daltelor.turismo.ui.components.AccommodationMediaImage
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface
import pe.daltelor.turismo.ui.util.dialServicePhone
import pe.daltelor.turismo.ui.util.openAccommodationInMaps
import pe.daltelor.turismo.ui.util.openServiceWhatsApp
import pe.daltelor.turismo.ui.util.shareAccommodation

/**
 * Holds no state of its own beyond the scroll position remembered by rememberScrollState, so every
 * section is recomputed straight from item on each recomposition.
 */
@Composable
fun AccommodationDetailScreen(
    item: Accommodation?,
    onBack: () -> Unit,
) {
    // Returns before LocalContext is read and before any layout is built, so a missing item never
    // reaches the null-sensitive property reads below.
    if (item == null) {
        Box(Modifier.fillMaxSize().background(GrauCream), contentAlignment = Alignment.Center) {
            Text("Hospedaje no disponible", color = GrauMist)
        }
        return
    }
    // CompositionLocals can only be read during composition, not inside onClick lambdas, so the
    // Context is captured here and closed over by every action handler on the page.
    val context = LocalContext.current
    Column(
        Modifier
            .fillMaxSize()
            .background(GrauCream)
            .verticalScroll(rememberScrollState()),
    ) {
        // Children of this Box are drawn in declaration order: the image first, the gradient on
        // top of it, and then the buttons and title text on top of both.
        Box(Modifier.fillMaxWidth().height(360.dp), contentAlignment = Alignment.TopStart) {
            AccommodationMediaImage(item, Modifier.fillMaxSize())
            // The gradient runs from 22% black at the top through transparent to 72% black at the
            // bottom, darkening the areas behind the top buttons and the white title text.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(listOf(Color.Black.copy(0.22f), Color.Transparent, Color.Black.copy(0.72f))),
                ),
            )
            // statusBarsPadding is applied before the 14dp padding, so the buttons sit 14dp below
            // the status bar inset rather than under it. SpaceBetween pins back to the left edge
            // and share to the right.
            Row(
                Modifier.fillMaxWidth().statusBarsPadding().padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                RoundAccommodationButton(Icons.Default.ArrowBack, "Volver", onBack)
                RoundAccommodationButton(Icons.Default.Share, "Compartir") {
                    shareAccommodation(context, item)
                }
            }
            // align is available here only because this Column is a direct child of the hero Box,
            // so it anchors the badge, name and district to the bottom-left corner.
            Column(Modifier.align(Alignment.BottomStart).padding(22.dp)) {
                Surface(shape = RoundedCornerShape(100.dp), color = GrauGreen) {
                    Row(
                        Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Default.Hotel, null, Modifier.size(15.dp), tint = GrauGold)
                        Spacer(Modifier.width(5.dp))
                        Text(item.type.label, color = Color.White, style = MaterialTheme.typography.labelSmall)
                    }
                }
                Spacer(Modifier.height(10.dp))
                Text(
                    item.name,
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.headlineLarge,
                )
                Spacer(Modifier.height(5.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.LocationOn, null, Modifier.size(17.dp), tint = GrauGold)
                    Spacer(Modifier.width(5.dp))
                    Text(
                        item.district,
                        color = Color.White.copy(0.86f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
        Column(Modifier.padding(horizontal = 20.dp, vertical = 22.dp)) {
            Text(
                item.shortDescription,
                color = GrauGreen,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(18.dp))
            // Each metric carries weight 1f, so with both values present they split the row in
            // half, and with one present it fills the full width. With neither present the Row
            // stays empty.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                item.priceRange?.let { DetailMetric(Icons.Default.Payments, "Precio", it, Modifier.weight(1f)) }
                item.checkInOut?.let { DetailMetric(Icons.Default.Schedule, "Ingreso / salida", it, Modifier.weight(1f)) }
            }
            // Uses the same null checks as the metrics above, so the 18dp gap is added only when
            // at least one card was drawn, avoiding a double gap before the heading.
            if (item.priceRange != null || item.checkInOut != null) Spacer(Modifier.height(18.dp))
            Text(
                "Sobre el alojamiento",
                color = GrauInk,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleLarge,
            )
            Spacer(Modifier.height(8.dp))
            Text(item.description, color = GrauMist, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(20.dp))
            Surface(shape = RoundedCornerShape(22.dp), color = Color.White) {
                Column(Modifier.padding(16.dp)) {
                    Text("Ubicación", color = GrauInk, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(6.dp))
                    Text(item.address, color = GrauMist, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(12.dp))
                    // Passing onClick makes the whole green bar one tap target that opens the maps
                    // helper for this item.
                    Surface(
                        onClick = { openAccommodationInMaps(context, item) },
                        shape = RoundedCornerShape(16.dp),
                        color = GrauGreen,
                    ) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Map, null, tint = GrauGold)
                            Spacer(Modifier.width(8.dp))
                            Text("Como llegar con Google Maps", color = Color.White, fontWeight = FontWeight.Bold)
                            // The weighted spacer takes all leftover width, pushing the arrow icon
                            // to the right end of the bar.
                            Spacer(Modifier.weight(1f))
                            Icon(Icons.Default.NorthEast, null, tint = GrauGold)
                        }
                    }
                }
            }
            // An empty services list hides the heading and its spacing entirely.
            if (item.services.isNotEmpty()) {
                Spacer(Modifier.height(22.dp))
                Text("Servicios", color = GrauInk, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(10.dp))
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // chunked(2) builds rows of at most two chips. For example, five services give
                    // [a,b], [c,d], [e], so only the final row can hold a single chip.
                    item.services.chunked(2).forEach { pair ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            pair.forEach { ServiceChip(it, Modifier.weight(1f)) }
                            // A lone chip is paired with an equal-weight spacer so it keeps half
                            // the width and lines up with the chips in the rows above instead of
                            // stretching across.
                            if (pair.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
            // The section appears if either contact exists. Each button has weight 1f, so one
            // button fills the row and two buttons split it evenly.
            if (item.phone != null || item.whatsapp != null) {
                Spacer(Modifier.height(22.dp))
                Text("Contacto", color = GrauInk, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    item.phone?.let {
                        ActionButton(Icons.Default.Call, "Llamar", Modifier.weight(1f)) {
                            // it here is the non-null phone string from the enclosing let.
                            dialServicePhone(context, it)
                        }
                    }
                    item.whatsapp?.let {
                        ActionButton(Icons.Default.Chat, "WhatsApp", Modifier.weight(1f)) {
                            // The WhatsApp value from the enclosing let is passed together with
                            // the accommodation name.
                            openServiceWhatsApp(context, it, item.name)
                        }
                    }
                }
            }
            // The gallery is shown only when photos has at least two entries. With zero or one
            // entry the hero image is the only picture on the page.
            if (item.photos.size > 1) {
                Spacer(Modifier.height(24.dp))
                Text("Galería", color = GrauInk, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(10.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The photo element itself is discarded; only its index is passed, together
                    // with the whole item, to AccommodationMediaImage.
                    itemsIndexed(item.photos) { index, _ ->
                        Surface(shape = RoundedCornerShape(18.dp), color = GrauSurface, modifier = Modifier.size(width = 150.dp, height = 112.dp)) {
                            AccommodationMediaImage(item, Modifier.fillMaxSize(), index)
                        }
                    }
                }
            }
            Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * Builds a 44dp circle with 34% black behind a white 21dp icon. This is the only icon in the file
 * given a content description, because nothing else labels these two buttons. Every other icon
 * passes null and sits beside visible text or is decorative.
 */
@Composable
private fun RoundAccommodationButton(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.size(44.dp),
        shape = CircleShape,
        color = Color.Black.copy(alpha = 0.34f),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(icon, contentDescription, Modifier.size(21.dp), tint = Color.White)
        }
    }
}

/**
 * The caller's modifier goes onto the Surface, so the weight passed from the metrics row sizes the
 * whole card. The value is capped at two lines with an ellipsis, which keeps a long price or
 * schedule from making one card much taller than its neighbour.
 */
@Composable
private fun DetailMetric(icon: ImageVector, label: String, value: String, modifier: Modifier = Modifier) {
    Surface(modifier, shape = RoundedCornerShape(18.dp), color = GrauSurface) {
        Column(Modifier.padding(13.dp)) {
            Icon(icon, null, Modifier.size(19.dp), tint = GrauGreen)
            Spacer(Modifier.height(8.dp))
            Text(label, color = GrauMist, style = MaterialTheme.typography.labelSmall)
            Text(value, color = GrauInk, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * The label is limited to one line with an ellipsis, so a long service name is truncated to the
 * chip's weighted width rather than making its row taller.
 */
@Composable
private fun ServiceChip(text: String, modifier: Modifier = Modifier) {
    Surface(modifier, shape = RoundedCornerShape(15.dp), color = Color.White) {
        Row(Modifier.padding(horizontal = 11.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Verified, null, Modifier.size(16.dp), tint = GrauGreen)
            Spacer(Modifier.width(7.dp))
            Text(text, color = GrauInk, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * Unlike the other helpers, modifier has no default here, so every call must pass one. Both
 * contact buttons pass weight 1f. Icon and title are centred horizontally within whatever width
 * that weight gives.
 */
@Composable
private fun ActionButton(icon: ImageVector, title: String, modifier: Modifier, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(17.dp),
        color = GrauGreen,
    ) {
        Row(
            Modifier.padding(vertical = 13.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, null, Modifier.size(19.dp), tint = GrauGold)
            Spacer(Modifier.width(7.dp))
            Text(title, color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}
