/*
 * Renders the gastronomy list: a gradient header with the sync status and a refresh action, then a
 * search field and type filter pills, then either one card per matching item or an empty state.
 * GastronomyScreen keeps the query and the selected type as saveable state and filters the
 * incoming items again on every recomposition. It reports item taps upward as ids through
 * onItemClick, and refresh taps through onRefreshClick. ListScreenHeader and ListEmptyState are
 * internal and take all texts and icons as parameters, while GastronomyHeader and
 * EmptyGastronomyState only fill those parameters in for this list.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import pe.daltelor.turismo.model.ContentSyncState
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

/**
 * Holds no copy of the data, so the caller owns the items and the sync state and must pass them
 * again when they change. Only the search text and the type filter live here.
 */
@Composable
fun GastronomyScreen(
    items: List<GastronomyItem>,
    syncState: ContentSyncState,
    onRefreshClick: () -> Unit,
    onItemClick: (String) -> Unit,
) {
    // rememberSaveable keeps the text across configuration changes and saved-state restoration.
    // The nullable enum below can use the default saver because Kotlin enums are Serializable.
    var query by rememberSaveable { mutableStateOf("") }
    // A null type is the "Todos" pill.
    var selectedType by rememberSaveable { mutableStateOf<GastronomyType?>(null) }

    // This is not wrapped in remember, so it runs on each recomposition and sees the latest items,
    // query and type. The query is not trimmed, and a blank query such as "   " matches
    // everything. Example: query "PACHA" matches a name "Pachamanca" because each field is
    // compared with ignoreCase.
    val visible = items.filter { item ->
        val queryMatch = query.isBlank() ||
            item.name.contains(query, ignoreCase = true) ||
            item.district.contains(query, ignoreCase = true) ||
            item.shortDescription.contains(query, ignoreCase = true) ||
            item.description.contains(query, ignoreCase = true)
        val typeMatch = selectedType == null || item.type == selectedType
        // Both conditions must hold. With a type selected and the query "cuy", only items of that
        // type that mention "cuy" in any of the four text fields remain.
        queryMatch && typeMatch
    }

    // The header and the search controls are items of this same lazy list, so they scroll away
    // with the cards instead of staying pinned.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(GrauCream),
        contentPadding = PaddingValues(bottom = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Passes items.size, the unfiltered total, so the header count stays the same while the
        // user searches or filters.
        item { GastronomyHeader(items.size, syncState, onRefreshClick) }

        // The search field and the pills share one lazy item so they always stay together and
        // scroll as a block.
        item {
            Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                // Each keystroke writes query, which recomposes the screen and recomputes visible.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    placeholder = ComposableSingletonsGastronomyScreen.searchPlaceholder,
                    leadingIcon = ComposableSingletonsGastronomyScreen.searchIcon,
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        focusedBorderColor = GrauGreen,
                        unfocusedBorderColor = Color.Transparent,
                    ),
                )

                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    GastronomyFilterPill(
                        label = "Todos",
                        selected = selectedType == null,
                        modifier = Modifier.weight(1f),
                        onClick = { selectedType = null },
                    )
                    // Pills follow the declaration order of GastronomyType. A new enum constant
                    // gets a pill here without any other change.
                    GastronomyType.entries.forEach { type ->
                        GastronomyFilterPill(
                            label = type.label,
                            selected = type == selectedType,
                            modifier = Modifier.weight(1f),
                            onClick = { selectedType = type },
                        )
                    }
                }
            }
        }

        // An empty result covers two cases, nothing loaded at all or nothing matching.
        // items.isNotEmpty() lets the empty state tell them apart.
        if (visible.isEmpty()) {
            item { EmptyGastronomyState(items.isNotEmpty(), syncState, onRefreshClick) }
        } else {
            // Keying by id keeps each card's identity stable while the filter changes. Two visible
            // items with the same id would make the lazy list throw on the duplicate key.
            items(visible, key = { it.id }) { item ->
                GastronomyCard(
                    item = item,
                    modifier = Modifier.padding(horizontal = 20.dp),
                    onClick = { onItemClick(item.id) },
                )
            }
        }
    }
}

/**
 * Turns the sync state into the header's status line and fills the shared header with the
 * gastronomy texts, badge and refresh icon.
 */
@Composable
private fun GastronomyHeader(total: Int, syncState: ContentSyncState, onRefreshClick: () -> Unit) {
    ListScreenHeader(
        gradientEnd = Color(0xFF6B3F24),
        badge = ComposableSingletonsGastronomyScreen.headerBadge,
        label = "SABORES DE GRAU",
        title = "Gastronomía",
        description = "Platos típicos, restaurantes y negocios publicados desde la guía turística de Grau.",
        syncText = when (syncState) {
            ContentSyncState.ONLINE -> "$total propuestas desde servidor"
            ContentSyncState.SYNCING -> "Sincronizando gastronomía…"
            ContentSyncState.CACHED -> "Mostrando gastronomía guardada"
            ContentSyncState.LOCAL -> "Sin gastronomía sincronizada"
        },
        onRefreshClick = onRefreshClick,
        refreshIcon = ComposableSingletonsGastronomyScreen.refreshIcon,
    )
}

/** The green header of the gastronomy and services lists: badge, titles, refresh and sync state. */
@Composable
internal fun ListScreenHeader(
    gradientEnd: Color,
    badge: @Composable () -> Unit,
    label: String,
    title: String,
    description: String,
    syncText: String,
    onRefreshClick: () -> Unit,
    refreshIcon: @Composable () -> Unit,
) {
    // The header has a fixed height of 265dp, and the gradient runs from GrauGreen down to the
    // caller's gradientEnd color.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(265.dp)
            .background(Brush.verticalGradient(listOf(GrauGreen, gradientEnd))),
    ) {
        // The Box draws the gradient, so statusBarsPadding here only moves the content below the
        // status bar while the color still fills behind it. Arrangement.Bottom pushes the rows to
        // the lower edge of the fixed height.
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 22.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.Bottom,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The caller's badge composable is drawn inside a 48dp gold circle.
                Surface(
                    modifier = Modifier.size(48.dp),
                    shape = CircleShape,
                    color = GrauGold,
                    content = badge,
                )
                Spacer(Modifier.size(12.dp))
                // weight(1f) takes all free width, which pushes the refresh button to the trailing
                // edge.
                Column(Modifier.weight(1f)) {
                    Text(label, color = GrauGold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black)
                    Text(title, color = Color.White, style = MaterialTheme.typography.headlineMedium)
                }
                IconButton(onClick = onRefreshClick, content = refreshIcon)
            }

            Spacer(Modifier.height(14.dp))
            Text(
                description,
                color = Color.White.copy(alpha = .76f),
                style = MaterialTheme.typography.bodyMedium,
            )

            Spacer(Modifier.height(14.dp))
            // A 100dp corner radius is larger than half the pill's height, so the status pill ends
            // come out fully round.
            Surface(shape = RoundedCornerShape(100.dp), color = Color.White.copy(alpha = .12f)) {
                Text(
                    text = syncText,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * The caller's modifier carries the Row weight. clickable is chained onto it so the whole weighted
 * surface is the tap target.
 */
@Composable
private fun GastronomyFilterPill(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = if (selected) GrauGreen else Color.White,
    ) {
        // With one line and an ellipsis, narrow equal-width pills keep a uniform height even for
        // long type labels.
        Text(
            label,
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 11.dp),
            color = if (selected) Color.White else GrauInk,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = if (selected) FontWeight.Black else FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * A tappable card with an image banner that carries the type badge, district and name, then the
 * short description and an optional price.
 */
@Composable
private fun GastronomyCard(item: GastronomyItem, modifier: Modifier, onClick: () -> Unit) {
    // clip comes before clickable, so the press ripple stays inside the 26dp rounded corners.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(26.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(26.dp),
        color = Color.White,
        shadowElevation = 2.dp,
    ) {
        Column {
            Box(Modifier.fillMaxWidth().height(190.dp)) {
                GastronomyMediaImage(item, Modifier.fillMaxSize())
                // Children of a Box draw in order, so this transparent-to-60%-black scrim sits
                // over the image and keeps the white name readable.
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = .60f))),
                    ),
                )

                // Featured items get a terracotta type badge and all others get a green one.
                Surface(
                    modifier = Modifier.align(Alignment.TopStart).padding(14.dp),
                    shape = RoundedCornerShape(100.dp),
                    color = if (item.featured) GrauTerracotta else GrauGreen,
                ) {
                    Text(
                        item.type.label,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                    )
                }

                Column(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                    Text(
                        item.district.uppercase(),
                        color = GrauGold,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Black,
                    )
                    Text(
                        item.name,
                        color = Color.White,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Black,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    item.shortDescription,
                    color = GrauMist,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
                // The price chip appears only when priceRange is non-null. An empty string still
                // produces a chip.
                item.priceRange?.let { priceRange ->
                    Spacer(Modifier.height(12.dp))
                    Surface(shape = RoundedCornerShape(14.dp), color = GrauSurface) {
                        Text(
                            priceRange,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                            color = GrauGreen,
                            style = MaterialTheme.typography.labelSmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun EmptyGastronomyState(hasItems: Boolean, syncState: ContentSyncState, onRefreshClick: () -> Unit) {
    // hasItems picks the title. With items present, an empty list means the search or filter
    // matched nothing. Without items, nothing has been published.
    ListEmptyState(
        icon = ComposableSingletonsGastronomyScreen.emptyStateIcon,
        title = if (hasItems) "No encontramos resultados" else "Aún no hay gastronomía publicada",
        publishHint = "Publica platos o restaurantes desde el panel administrador.",
        syncState = syncState,
        onRefreshClick = onRefreshClick,
        refreshButtonContent = ComposableSingletonsGastronomyScreen.refreshButtonContent,
    )
}

/** The empty state of the gastronomy and services lists: icon, title, hint and refresh button. */
@Composable
internal fun ListEmptyState(
    icon: @Composable () -> Unit,
    title: String,
    publishHint: String,
    syncState: ContentSyncState,
    onRefreshClick: () -> Unit,
    refreshButtonContent: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 42.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Surface(
            modifier = Modifier.size(72.dp),
            shape = CircleShape,
            color = GrauSurface,
            content = icon,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            title,
            color = GrauInk,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.ExtraBold,
        )
        Spacer(Modifier.height(7.dp))
        // While SYNCING, the hint says the server is being queried instead of showing the caller's
        // publish hint.
        Text(
            if (syncState == ContentSyncState.SYNCING) "Estamos consultando el servidor." else publishHint,
            color = GrauMist,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(16.dp))
        // Passing onClick makes the Surface itself the button. refreshButtonContent supplies
        // everything inside it.
        Surface(
            onClick = onRefreshClick,
            shape = RoundedCornerShape(16.dp),
            color = GrauGreen,
            content = refreshButtonContent,
        )
    }
}
