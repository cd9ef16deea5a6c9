/*
 * Shows the lodging guide as one scrolling list that the user can search and filter.
 * AccommodationScreen gets the lodgings, the sync state and two callbacks from its caller. It
 * keeps only the search text and the selected pill as its own state, and rebuilds the visible list
 * from them on every recomposition. That list then drives either the cards or the empty state.
 * Card taps send the lodging id up through onOpenItem, and the refresh controls in the header and
 * the empty state both call onRefresh, so the private helpers below only draw and hold no state.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bed
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.Accommodation
import pe.daltelor.turismo.model.AccommodationType
import pe.daltelor.turismo.model.ContentSyncState
import pe.daltelor.turismo.ui.components.AccommodationMediaImage
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface

/**
 * The caller owns the data and the sync state, so the list, the header count and the status pill
 * all change only when new arguments arrive; this function never fetches or changes the lodgings
 * itself.
 */
@Composable
fun AccommodationScreen(
    items: List<Accommodation>,
    syncState: ContentSyncState,
    onRefresh: () -> Unit,
    onOpenItem: (String) -> Unit
) {
    // rememberSaveable keeps the typed query and the chosen pill through configuration changes
    // such as rotation, while the list itself always comes fresh from the caller.
    var query by rememberSaveable { mutableStateOf("") }
    var filter by rememberSaveable { mutableStateOf(AccommodationFilter.ALL) }
    // The filtered list is recomputed on every recomposition with no remember around it, so each
    // keystroke scans every lodging and, in the worst case, every service string of each.
    val visible = items.filter { item ->
        val matchesText = query.isBlank() || item.name.contains(query, true) || item.district.contains(query, true) || item.address.contains(query, true) || item.services.any { service -> service.contains(query, true) }
        val matchesFilter = when (filter) {
            AccommodationFilter.ALL -> true
            AccommodationFilter.HOTEL -> item.type == AccommodationType.HOTEL
            AccommodationFilter.HOSTEL -> item.type == AccommodationType.HOSTEL
            // RURAL is the only pill that covers two types, LODGE and HOMESTAY. A type not named
            // in this when appears only under ALL.
            AccommodationFilter.RURAL -> item.type == AccommodationType.LODGE || item.type == AccommodationType.HOMESTAY
        }
        // A lodging is shown only when it passes both the text test and the pill test; for example
        // "centro" with HOSTEL selected keeps only hostels whose name, district, address or
        // services contain "centro".
        matchesText && matchesFilter
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(GrauCream),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            // The header gets the unfiltered count, so its "N hospedajes" text does not shrink
            // while the user searches or picks a pill.
            AccommodationHeader(total = items.size, syncState = syncState, onRefresh = onRefresh)
        }
        item {
            Column(Modifier.padding(horizontal = 20.dp)) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Buscar hotel, hostal, barrio o servicio") },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    singleLine = true,
                    shape = RoundedCornerShape(18.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        focusedBorderColor = GrauGreen,
                        unfocusedBorderColor = Color.Transparent
                    )
                )
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                    // The pill order follows the enum's declaration order, and weight(1f) splits
                    // the row width equally among the four pills.
                    AccommodationFilter.entries.forEach { option ->
                        FilterPill(label = option.label, selected = option == filter, modifier = Modifier.weight(1f)) {
                            filter = option
                        }
                    }
                }
            }
        }
        // An empty visible list covers two cases: nothing was delivered at all, or the search and
        // pill removed everything. hasItems lets the empty state tell these apart.
        if (visible.isEmpty()) {
            item { EmptyAccommodationState(hasItems = items.isNotEmpty(), syncState = syncState, onRefresh = onRefresh) }
        } else {
            // Keying rows by id keeps each card's identity stable as filtering adds and removes
            // rows. LazyColumn rejects duplicate keys, so ids in the list must be unique.
            items(visible, key = { it.id }) { item ->
                AccommodationCard(item = item, modifier = Modifier.padding(horizontal = 20.dp)) {
                    onOpenItem(item.id)
                }
            }
        }
        // The trailing spacer leaves room below the last card or the empty state so it does not
        // sit flush against the bottom edge.
        item { Spacer(Modifier.height(24.dp)) }
    }
}

/**
 * Draws a fixed-height green gradient banner. statusBarsPadding keeps its content clear of the
 * system bar, and Arrangement.Bottom pushes the title block to the banner's lower edge.
 */
@Composable
private fun AccommodationHeader(total: Int, syncState: ContentSyncState, onRefresh: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(265.dp)
            .background(Brush.verticalGradient(listOf(GrauGreen, Color(0xFF294F54)))),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(horizontal = 22.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.Bottom
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(modifier = Modifier.size(48.dp), shape = CircleShape, color = GrauGold) {
                    Icon(Icons.Default.Bed, contentDescription = null, modifier = Modifier.padding(13.dp), tint = GrauGreen)
                }
                Spacer(Modifier.size(12.dp))
                Column(Modifier.weight(1f)) {
                    Text("DÓNDE DORMIR", color = GrauGold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black)
                    Text("Hospedajes en Grau", color = Color.White, style = MaterialTheme.typography.headlineMedium)
                }
                IconButton(onClick = onRefresh) { Icon(Icons.Default.Refresh, contentDescription = null) }
            }
            Spacer(Modifier.height(14.dp))
            Text(
                "Alojamientos, servicios y contactos publicados desde la guía turística de Grau.",
                color = Color.White.copy(alpha = 0.76f),
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(14.dp))
            Surface(shape = RoundedCornerShape(100.dp), color = Color.White.copy(alpha = 0.12f)) {
                Text(
                    text = when (syncState) {
                        ContentSyncState.ONLINE -> "$total hospedajes desde servidor"
                        ContentSyncState.SYNCING -> "Sincronizando hospedajes…"
                        ContentSyncState.CACHED -> "Mostrando caché de hospedajes"
                        ContentSyncState.LOCAL -> "Sin contenido sincronizado"
                    },
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * The selected flag switches the background, the text colour and the font weight together.
 * maxLines = 1 keeps each narrow, equal-width pill on a single line.
 */
@Composable
private fun FilterPill(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = if (selected) GrauGreen else Color.White
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 11.dp),
            color = if (selected) Color.White else GrauInk,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = if (selected) FontWeight.Black else FontWeight.SemiBold,
            maxLines = 1
        )
    }
}

/**
 * Builds one card with an image header, a type badge, the district and name laid over the image,
 * then the description, an optional price and hours row, and a short service line.
 */
@Composable
private fun AccommodationCard(item: Accommodation, modifier: Modifier, onClick: () -> Unit) {
    Surface(
        modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(26.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(26.dp),
        shadowElevation = 2.dp,
        color = Color.White
    ) {
        Column {
            Box(modifier = Modifier.fillMaxWidth().height(190.dp), contentAlignment = Alignment.TopStart) {
                AccommodationMediaImage(item, Modifier.fillMaxSize())
                // The transparent-to-dark gradient drawn over the image darkens its lower part so
                // the white name and gold district stay readable on bright photos.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.60f)))))
                Surface(modifier = Modifier.align(Alignment.TopStart).padding(14.dp), shape = RoundedCornerShape(100.dp), color = GrauGreen) {
                    Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Bed, contentDescription = null, tint = Color.White, modifier = Modifier.size(15.dp))
                        Spacer(Modifier.size(5.dp))
                        Text(item.type.label, color = Color.White, style = MaterialTheme.typography.labelSmall)
                    }
                }
                Column(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                    Text(item.district.uppercase(), color = GrauGold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black)
                    // The name is capped at two lines with an ellipsis so a long title cannot push
                    // past the 190 dp image box.
                    Text(item.name, color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            Column(Modifier.padding(16.dp)) {
                Text(item.shortDescription, color = GrauMist, style = MaterialTheme.typography.bodyMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
                val priceRange = item.priceRange
                val checkInOut = item.checkInOut
                // The tag row is added only when at least one of the two values is non-null and
                // non-blank. Each tag has weight 1, so a lone tag fills the row and two tags split
                // it in half.
                if (!priceRange.isNullOrBlank() || !checkInOut.isNullOrBlank()) {
                    Spacer(Modifier.height(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        if (!priceRange.isNullOrBlank()) InfoTag(priceRange, modifier = Modifier.weight(1f))
                        if (!checkInOut.isNullOrBlank()) InfoTag(checkInOut, modifier = Modifier.weight(1f))
                    }
                }
                if (item.services.isNotEmpty()) {
                    Spacer(Modifier.height(10.dp))
                    // At most the first three services are shown, so ["WiFi", "Desayuno",
                    // "Cochera", "Piscina"] becomes "WiFi · Desayuno · Cochera".
                    Text(item.services.take(3).joinToString(" · "), color = GrauGreen, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/**
 * A small rounded chip holding one line of text. Text that does not fit ends in an ellipsis, since
 * the weighted width given by the card can be narrow.
 */
@Composable
private fun InfoTag(text: String, modifier: Modifier = Modifier) {
    Surface(modifier = modifier, shape = RoundedCornerShape(14.dp), color = GrauSurface) {
        Text(text, modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp), color = GrauGreen, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The title depends only on hasItems, and the subtitle only on whether a sync is running. The two
 * messages are chosen independently of each other.
 */
@Composable
private fun EmptyAccommodationState(hasItems: Boolean, syncState: ContentSyncState, onRefresh: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 42.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Surface(modifier = Modifier.size(72.dp), shape = CircleShape, color = GrauSurface) {
            Icon(Icons.Default.Bed, contentDescription = null, modifier = Modifier.padding(15.dp), tint = GrauGreen)
        }
        Spacer(Modifier.height(16.dp))
        Text(
            if (hasItems) "No encontramos resultados" else "Aún no hay hospedajes publicados",
            color = GrauInk,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.ExtraBold
        )
        Spacer(Modifier.height(7.dp))
        Text(
            if (syncState == ContentSyncState.SYNCING) "Estamos consultando el servidor." else "Publica alojamientos desde el panel administrador.",
            color = GrauMist,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(16.dp))
        // This Surface overload takes onClick, so the whole rounded block acts as a button that
        // calls the same refresh callback as the header icon.
        Surface(onClick = onRefresh, shape = RoundedCornerShape(16.dp), color = GrauGreen) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Refresh, contentDescription = null, tint = Color.White, modifier = Modifier.size(17.dp))
                Spacer(Modifier.size(7.dp))
                Text("Recargar", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * The pills above the lodging list; each one's types are matched in AccommodationScreen's filter.
 */
private enum class AccommodationFilter(val label: String) {
    /**
     * Each label is the exact text shown on its pill.
     */
    ALL("Todos"),
    HOTEL("Hoteles"),
    HOSTEL("Hostales"),
    RURAL("Rural")
}
