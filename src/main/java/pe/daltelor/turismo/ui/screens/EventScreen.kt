/*
 * Shows a searchable, filterable list of tourism events under a header that reports the sync
 * state. EventScreen keeps the search text and the chosen filter in saveable state and filters the
 * incoming list on each recomposition. It feeds the result into a LazyColumn of cards, and refresh
 * and open actions go back to the caller through callbacks. Card dates come from the startAt and
 * endAt strings, parsed as offset date-times and moved to the Lima zone, with text fallbacks when
 * a value is null or fails to parse. The filter pills come from EventFilter, and each non-ALL
 * entry accepts two event types.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.ContentSyncState
import pe.daltelor.turismo.model.TourismEvent
import pe.daltelor.turismo.model.TourismEventType
import pe.daltelor.turismo.ui.components.EventMediaImage
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface
import pe.daltelor.turismo.ui.theme.GrauTerracotta
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Every DateTimeFormatter in this file uses this Spanish (Peru) locale, so month names are in
 * Spanish; eventBadge also uppercases with it so case rules stay locale-consistent.
 */
private val eventLocale = Locale.forLanguageTag("es-PE")
/**
 * Parsed instants are converted to this zone before any formatting, so the day and hour shown
 * follow Lima clock time whatever offset the source string carried; e.g. an instant at 03:00 UTC
 * shows as 22:00 on the previous day at Lima's UTC−5 offset.
 */
private val limaZone = ZoneId.of("America/Lima")

/**
 * The caller owns the data and the sync state, and the screen reports back through onRefresh and
 * onOpenItem (with the event id); only the search text and the filter live here.
 */
@Composable
fun EventScreen(
    items: List<TourismEvent>,
    syncState: ContentSyncState,
    onRefresh: () -> Unit,
    onOpenItem: (String) -> Unit,
) {
    // rememberSaveable keeps the typed query and the selected filter across configuration changes,
    // and an enum value can be saved without a custom Saver.
    var query by rememberSaveable { mutableStateOf("") }
    var filter by rememberSaveable { mutableStateOf(EventFilter.ALL) }

    // The list is recomputed on every recomposition, with no caching. The query is matched as a
    // case-insensitive substring of name, district, venue or short description, and any one match
    // is enough; a null venue becomes "", which a non-blank query never matches.
    val visible = items.filter { event ->
        val queryMatch = query.isBlank() ||
            event.name.contains(query, ignoreCase = true) ||
            event.district.contains(query, ignoreCase = true) ||
            event.venue.orEmpty().contains(query, ignoreCase = true) ||
            event.shortDescription.contains(query, ignoreCase = true)

        // Each non-ALL filter accepts exactly two event types, so an event of any other type
        // appears only under ALL.
        val filterMatch = when (filter) {
            EventFilter.ALL -> true
            EventFilter.FESTIVAL -> event.type == TourismEventType.FESTIVAL || event.type == TourismEventType.RELIGIOUS
            EventFilter.CULTURE -> event.type == TourismEventType.CULTURAL || event.type == TourismEventType.COMMUNITY
            EventFilter.FAIR -> event.type == TourismEventType.FAIR || event.type == TourismEventType.SPORTS
        }

        // Both tests must pass; e.g. the query "feria" with FESTIVAL selected hides a FAIR-type
        // event even if its name contains "Feria".
        queryMatch && filterMatch
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(GrauCream),
        contentPadding = PaddingValues(bottom = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The header gets items.size, not visible.size, so its count stays the same while the user
        // searches or filters.
        item { EventHeader(items.size, syncState, onRefresh) }

        // The search field and the pills share one lazy item, so they scroll away together with
        // the header.
        item {
            Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    placeholder = { Text("Buscar eventos") },
                    leadingIcon = { Icon(Icons.Default.Search, null, tint = GrauGreen) },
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
                    // Declaration order of EventFilter sets the pill order left to right, and
                    // weight(1f) splits the row into equal widths.
                    EventFilter.entries.forEach { option ->
                        EventFilterPill(
                            label = option.label,
                            selected = option == filter,
                            modifier = Modifier.weight(1f),
                            onClick = { filter = option },
                        )
                    }
                }
            }
        }

        // items.isNotEmpty() lets the empty state tell "nothing matches the search" apart from
        // "nothing was delivered at all".
        if (visible.isEmpty()) {
            item { EmptyEventState(items.isNotEmpty(), syncState, onRefresh) }
        } else {
            // Keying by id keeps each card's lazy-list identity stable as filtering adds and
            // removes rows; LazyColumn rejects duplicate keys, so ids must be unique within the
            // list.
            items(visible, key = { it.id }) { event ->
                EventCard(
                    item = event,
                    modifier = Modifier
                        .padding(horizontal = 20.dp),
                    onClick = { onOpenItem(event.id) },
                )
            }
        }
    }
}

/**
 * A fixed 265dp header whose content is pushed to the bottom; statusBarsPadding keeps the top row
 * clear of the system status bar.
 */
@Composable
private fun EventHeader(total: Int, syncState: ContentSyncState, onRefresh: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(265.dp)
            .background(Brush.verticalGradient(listOf(GrauGreen, Color(0xFF5C3B32)))),
    ) {
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 22.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.Bottom,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(Modifier.size(48.dp), shape = CircleShape, color = GrauGold) {
                    Icon(Icons.Default.Schedule, null, Modifier.padding(13.dp), tint = GrauGreen)
                }
                Spacer(Modifier.size(12.dp))
                Column(Modifier.weight(1f)) {
                    Text("AGENDA DE GRAU", color = GrauGold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black)
                    Text("Eventos y festividades", color = Color.White, style = MaterialTheme.typography.headlineMedium)
                }
                // Refresh only calls back to the caller; this screen does not change syncState or
                // the list itself.
                IconButton(onClick = onRefresh) { Icon(Icons.Default.Refresh, null, tint = Color.White) }
            }

            Spacer(Modifier.height(14.dp))
            Text(
                "Fiestas, ferias, cultura y actividades publicadas desde la guía turística de Grau.",
                color = Color.White.copy(alpha = .76f),
                style = MaterialTheme.typography.bodyMedium,
            )

            Spacer(Modifier.height(14.dp))
            Surface(shape = RoundedCornerShape(100.dp), color = Color.White.copy(alpha = .12f)) {
                Text(
                    text = when (syncState) {
                        ContentSyncState.ONLINE -> "$total próximos eventos desde servidor"
                        ContentSyncState.SYNCING -> "Sincronizando agenda…"
                        ContentSyncState.CACHED -> "Mostrando agenda guardada"
                        ContentSyncState.LOCAL -> "Sin agenda sincronizada"
                    },
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * Selection changes only colors and font weight, and maxLines = 1 keeps each label on one line in
 * its narrow equal-width slot.
 */
@Composable
private fun EventFilterPill(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = if (selected) GrauGreen else Color.White,
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 11.dp),
            color = if (selected) Color.White else GrauInk,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = if (selected) FontWeight.Black else FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/**
 * The clip comes before clickable, so the press ripple stays inside the 26dp rounded corners and
 * does not fill the full rectangle.
 */
@Composable
private fun EventCard(item: TourismEvent, modifier: Modifier, onClick: () -> Unit) {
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
            Box(Modifier.fillMaxWidth().height(205.dp)) {
                EventMediaImage(item, Modifier.fillMaxSize())
                // This gradient is drawn over the image and goes from clear to 62% black at the
                // bottom, where the district and name are drawn in gold and white.
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = .62f))),
                    ),
                )

                // The type chip turns terracotta for featured events and stays green for the rest.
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

                // The badge sits in the top-right corner, opposite the type chip in the top-left.
                EventDateBadge(
                    item = item,
                    modifier = Modifier.align(Alignment.TopEnd).padding(14.dp),
                )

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

            // The text under the image is capped at three lines of description, one date line and
            // one optional venue line, which keeps card heights bounded.
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    item.shortDescription,
                    color = GrauMist,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Schedule, null, Modifier.size(17.dp), tint = GrauGreen)
                    Text(
                        eventDateLine(item),
                        color = GrauInk,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The spacer and the venue line are added only when venue is non-null, so cards
                // without a venue are shorter.
                item.venue?.let {
                    Spacer(Modifier.height(6.dp))
                    Text(it, color = GrauMist, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/**
 * The first part of the pair is drawn large in terracotta and the second small in ink; see
 * eventBadge for the values.
 */
@Composable
private fun EventDateBadge(item: TourismEvent, modifier: Modifier = Modifier) {
    val badge = eventBadge(item)
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = Color.White.copy(alpha = .94f),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(badge.first, color = GrauTerracotta, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black)
            Text(badge.second, color = GrauInk, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black)
        }
    }
}

/**
 * The heading depends on hasItems, while the subtitle checks only for SYNCING. Every other state,
 * including CACHED and ONLINE, shows the prompt to publish from the admin panel.
 */
@Composable
private fun EmptyEventState(hasItems: Boolean, syncState: ContentSyncState, onRefresh: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 42.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Surface(Modifier.size(72.dp), shape = CircleShape, color = GrauSurface) {
            Icon(Icons.Default.Schedule, null, Modifier.padding(15.dp), tint = GrauGreen)
        }
        Spacer(Modifier.height(16.dp))
        Text(
            if (hasItems) "No encontramos eventos" else "Aún no hay eventos publicados",
            color = GrauInk,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.ExtraBold,
        )
        Spacer(Modifier.height(7.dp))
        Text(
            if (syncState == ContentSyncState.SYNCING) "Estamos consultando la agenda del servidor." else "Publica una festividad o actividad desde el panel administrador.",
            color = GrauMist,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(16.dp))
        // This Surface overload takes onClick directly, so the whole pill is the tap target for
        // onRefresh.
        Surface(onClick = onRefresh, shape = RoundedCornerShape(16.dp), color = GrauGreen) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Refresh, null, tint = Color.White, modifier = Modifier.size(17.dp))
                Spacer(Modifier.size(7.dp))
                Text("Recargar", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * The value must be ISO-8601 with an offset or Z; a string without an offset, or any malformed
 * text, throws inside runCatching and becomes null, just like a missing value.
 */
private fun parseEventDate(value: String?): ZonedDateTime? {
    if (value == null) return null
    return runCatching {
        OffsetDateTime.parse(value).atZoneSameInstant(limaZone)
    }.getOrNull()
}

/**
 * With a parsable start, the pair is the two-digit day and the uppercased short month, e.g. the
 * 5th of a month gives "05" over that month's abbreviation. Otherwise annual events show
 * "ANUAL"/"GRAU" and the rest "PRÓX."/"FECHA".
 */
private fun eventBadge(item: TourismEvent): Pair<String, String> {
    val start = parseEventDate(item.startAt)
    if (start != null) {
        val day = start.format(DateTimeFormatter.ofPattern("dd", eventLocale))
        val month = start.format(DateTimeFormatter.ofPattern("MMM", eventLocale)).uppercase(eventLocale)
        return day to month
    }

    return if (item.annual) "ANUAL" to "GRAU" else "PRÓX." to "FECHA"
}

/**
 * The time shown always comes from the start. The end is added only when it parses and falls on a
 * different Lima calendar day, as "d 'de' MMMM · HH:mm → d MMM"; e.g. a start at 18:00 on the 10th
 * and an end on the 12th adds "→ 12" plus the short month.
 */
private fun eventDateLine(item: TourismEvent): String {
    val start = parseEventDate(item.startAt)
    val end = parseEventDate(item.endAt)
    if (start != null) {
        val startText = start.format(DateTimeFormatter.ofPattern("d 'de' MMMM", eventLocale))
        val time = start.format(DateTimeFormatter.ofPattern("HH:mm", eventLocale))
        // The days are compared after both values are moved to Lima, so an event ending just past
        // midnight in Lima counts as multi-day even if it ends on the same UTC date.
        return if (end != null && end.toLocalDate() != start.toLocalDate()) {
            "$startText · $time → ${end.format(DateTimeFormatter.ofPattern("d MMM", eventLocale))}"
        } else {
            "$startText · $time"
        }
    }

    // Without a parsable start, recurrenceLabel wins over the annual flag, and a non-annual event
    // with no label reads "Fecha por confirmar".
    return item.recurrenceLabel ?: if (item.annual) "Evento anual" else "Fecha por confirmar"
}

/**
 * The pills above the event list; each one's types are matched in EventScreen's filter.
 */
private enum class EventFilter(val label: String) {
    /**
     * ALL skips the type test completely, so it is the only filter that shows events of every
     * type.
     */
    ALL("Todos"),
    FESTIVAL("Fiestas"),
    CULTURE("Cultura"),
    FAIR("Ferias"),
}
