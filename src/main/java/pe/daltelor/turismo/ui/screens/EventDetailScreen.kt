/*
 * Renders the full detail view of one tourism event, or a centered placeholder when no event is
 * given. A tall hero image carries a gradient scrim, back and share buttons, and the title block.
 * Below it, scrolling sections for date, admission, calendar, schedule, place, contact and gallery
 * each appear only when the event carries the data they need. Every action passes the Android
 * context captured during composition, plus the event or one of its fields, to a helper from the
 * util package. The date text comes from detailEventDate, which uses detailParse to read ISO
 * offset timestamps, converts them to Lima time and formats them in Peruvian Spanish.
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Share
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
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import pe.daltelor.turismo.model.TourismEvent
import pe.daltelor.turismo.ui.components.EventMediaImage
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface
import pe.daltelor.turismo.ui.theme.GrauTerracotta
import pe.daltelor.turismo.ui.util.addEventToCalendar
import pe.daltelor.turismo.ui.util.dialServicePhone
import pe.daltelor.turismo.ui.util.openEventInMaps
import pe.daltelor.turismo.ui.util.openServiceWhatsApp
import pe.daltelor.turismo.ui.util.shareEvent

/**
 * Spanish (Peru) locale shared by every formatter in detailEventDate, so the MMM pattern yields
 * Spanish month abbreviations rather than the device's language.
 */
private val detailEventLocale: Locale = Locale.forLanguageTag("es-PE")
/**
 * Parsed timestamps are moved to this zone before formatting, so the shown time is Lima wall-clock
 * time whatever the device zone. For example, 02:00 at offset +00:00 becomes 21:00 on the previous
 * day.
 */
private val detailLimaZone: ZoneId = ZoneId.of("America/Lima")

/**
 * Takes a nullable event so the caller can pass a failed lookup straight through, and onBack,
 * which is wired only to the round back button in the hero.
 */
@Composable
fun EventDetailScreen(
    item: TourismEvent?,
    onBack: () -> Unit
) {
    // The early return lets the rest of the function use item without null checks. The placeholder
    // keeps the same cream background as the full screen.
    if (item == null) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(GrauCream),
            contentAlignment = Alignment.Center
        ) {
            Text("Evento no disponible", color = GrauMist)
        }
        return
    }

    // Read once during composition, because the click lambdas below run outside composition and
    // cannot read LocalContext themselves.
    val context = LocalContext.current

    // The scroll sits on the outer column, so the hero scrolls away with the content. The
    // gallery's LazyRow scrolls horizontally, so it does not conflict with this vertical scroll.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GrauCream)
            .verticalScroll(rememberScrollState())
    ) {
        // Children of this Box draw in order: image, then scrim, then buttons, then title. Each
        // later child sits on top of the earlier ones.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(370.dp)
        ) {
            EventMediaImage(item, modifier = Modifier.fillMaxSize())
            // The scrim lightly darkens the top behind the buttons and strongly darkens the bottom
            // (alpha 0.76). This keeps the white title and district text readable over any photo.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0.20f),
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.76f)
                            )
                        )
                    )
            )

            // statusBarsPadding pushes the buttons below the system status bar when the image is
            // drawn behind it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                EventRoundButton(
                    icon = Icons.Filled.ArrowBack,
                    label = "Volver",
                    onClick = onBack
                )
                EventRoundButton(
                    icon = Icons.Filled.Share,
                    label = "Compartir",
                    onClick = { shareEvent(context, item) }
                )
            }

            // Anchored to the bottom-left of the 370dp hero, where the gradient is darkest.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(22.dp)
            ) {
                Surface(
                    shape = RoundedCornerShape(100.dp),
                    color = GrauTerracotta
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Filled.Event,
                            contentDescription = null,
                            tint = GrauGold,
                            modifier = Modifier.size(15.dp)
                        )
                        Spacer(Modifier.width(5.dp))
                        Text(item.type.label, color = Color.White, style = MaterialTheme.typography.labelSmall)
                    }
                }
                Spacer(Modifier.height(10.dp))
                Text(
                    item.name,
                    color = Color.White,
                    style = MaterialTheme.typography.headlineLarge,
                    fontWeight = FontWeight.Black
                )
                Spacer(Modifier.height(5.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Filled.LocationOn,
                        contentDescription = null,
                        tint = GrauGold,
                        modifier = Modifier.size(17.dp)
                    )
                    Spacer(Modifier.width(5.dp))
                    Text(item.district, color = Color.White.copy(alpha = 0.86f), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }

        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 22.dp)) {
            Text(
                item.shortDescription,
                color = GrauGreen,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.ExtraBold
            )

            Spacer(Modifier.height(18.dp))
            // Both metrics use weight 1f. With an admission they split the width evenly; with no
            // admission the date metric is the only weighted child and takes the whole row.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                EventMetric(
                    icon = Icons.Filled.CalendarMonth,
                    label = "Fecha",
                    value = detailEventDate(item),
                    modifier = Modifier.weight(1f)
                )
                // The admission card is shown only when admission is non-null. An empty string
                // still produces a card.
                item.admission?.let { admission ->
                    EventMetric(
                        icon = Icons.Filled.ConfirmationNumber,
                        label = "Ingreso",
                        value = admission,
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            Spacer(Modifier.height(18.dp))
            // The calendar button depends only on the raw startAt string being non-null; the text
            // of the date metric above is worked out separately by detailEventDate.
            if (item.startAt != null) {
                Surface(
                    onClick = { addEventToCalendar(context, item) },
                    shape = RoundedCornerShape(18.dp),
                    color = GrauGreen
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Filled.EventAvailable, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(7.dp))
                        Text("Recordarme en Calendario", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
                // The spacer sits inside the if, so the gap before "Sobre el evento" disappears
                // together with the button.
                Spacer(Modifier.height(22.dp))
            }

            Text("Sobre el evento", color = GrauInk, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(8.dp))
            Text(item.description, color = GrauMist, style = MaterialTheme.typography.bodyLarge)

            // A schedule that is null, empty or only whitespace hides the whole Programación
            // section, heading included.
            item.schedule?.takeIf { it.isNotBlank() }?.let { schedule ->
                Spacer(Modifier.height(22.dp))
                Text("Programación", color = GrauInk, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(10.dp))
                Surface(shape = RoundedCornerShape(20.dp), color = GrauSurface) {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.Top) {
                        Icon(Icons.Filled.Schedule, contentDescription = null, tint = GrauGreen, modifier = Modifier.size(22.dp))
                        Spacer(Modifier.width(10.dp))
                        Text(schedule, color = GrauInk, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            // The place card appears when any one of venue, latitude or mapQuery is present. The
            // maps button inside it is always shown and gets the whole event.
            if (item.venue != null || item.latitude != null || item.mapQuery != null) {
                Spacer(Modifier.height(22.dp))
                Surface(shape = RoundedCornerShape(22.dp), color = Color.White) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("Lugar", color = GrauInk, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
                        Spacer(Modifier.height(6.dp))
                        // With no venue, the text falls back to the district followed by the fixed
                        // province and region names.
                        Text(item.venue ?: "${item.district}, Grau, Apurímac", color = GrauMist, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(12.dp))
                        Surface(
                            onClick = { openEventInMaps(context, item) },
                            shape = RoundedCornerShape(16.dp),
                            color = GrauGreen
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(Icons.Filled.Map, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.width(7.dp))
                                Text("Abrir en Google Maps", color = Color.White, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }

            // The contact section appears when any one of organizer, phone or whatsapp is present.
            // With only an organizer, the button row below is composed empty.
            if (item.organizer != null || item.phone != null || item.whatsapp != null) {
                Spacer(Modifier.height(22.dp))
                Text("Información y contacto", color = GrauInk, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(10.dp))
                item.organizer?.let { organizer ->
                    Surface(shape = RoundedCornerShape(17.dp), color = Color.White) {
                        Row(modifier = Modifier.fillMaxWidth().padding(13.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.Groups, contentDescription = null, tint = GrauGreen)
                            Spacer(Modifier.width(9.dp))
                            Column {
                                Text("Organiza", color = GrauMist, style = MaterialTheme.typography.labelSmall)
                                Text(organizer, color = GrauInk, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                }
                // Each button has weight 1f, so two buttons split the row and a single one fills
                // it.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    item.phone?.let { phone ->
                        EventActionButton(
                            icon = Icons.Filled.Call,
                            label = "Llamar",
                            modifier = Modifier.weight(1f),
                            onClick = { dialServicePhone(context, phone) }
                        )
                    }
                    item.whatsapp?.let { whatsapp ->
                        EventActionButton(
                            icon = Icons.Filled.Chat,
                            label = "WhatsApp",
                            modifier = Modifier.weight(1f),
                            onClick = { openServiceWhatsApp(context, whatsapp, item.name) }
                        )
                    }
                }
            }

            // The gallery is shown only when photos holds at least two entries.
            if (item.photos.size > 1) {
                Spacer(Modifier.height(24.dp))
                Text("Galería", color = GrauInk, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(10.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Only the index is used. Each tile asks EventMediaImage for photo number
                    // index of the same event, at a fixed 220 by 150 dp.
                    itemsIndexed(item.photos) { index, _ ->
                        EventMediaImage(item, Modifier.width(220.dp).height(150.dp), index)
                    }
                }
            }

            Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * A 44dp translucent circle used over the hero image. Since it shows no visible text, label
 * becomes the icon's contentDescription for accessibility.
 */
@Composable
private fun EventRoundButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        modifier = Modifier.size(44.dp),
        shape = CircleShape,
        color = Color.Black.copy(alpha = 0.34f)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(icon, contentDescription = label, tint = Color.White, modifier = Modifier.size(21.dp))
        }
    }
}

/**
 * A small card showing icon, label and value. The value is capped at three lines with an ellipsis,
 * so a long date or recurrence text cannot stretch the row. The default modifier lets callers add
 * a weight.
 */
@Composable
private fun EventMetric(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = GrauSurface
    ) {
        Column(modifier = Modifier.padding(13.dp)) {
            Icon(icon, contentDescription = null, tint = GrauGreen, modifier = Modifier.size(19.dp))
            Spacer(Modifier.height(8.dp))
            Text(label, color = GrauMist, style = MaterialTheme.typography.labelSmall)
            Text(
                value,
                color = GrauInk,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * A green pill whose icon has a null contentDescription, because the visible label already names
 * the action. The modifier is required so callers always supply the row weight.
 */
@Composable
private fun EventActionButton(
    icon: ImageVector,
    label: String,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(17.dp),
        color = GrauGreen
    ) {
        Row(
            modifier = Modifier.padding(vertical = 13.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icon, contentDescription = null, tint = GrauGold, modifier = Modifier.size(19.dp))
            Spacer(Modifier.width(7.dp))
            Text(label, color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Returns null for a null input. It also returns null, without throwing, for any string
 * OffsetDateTime cannot parse, such as one with no offset, because runCatching swallows the parse
 * exception. A parsed value is shifted to the same instant in Lima time.
 */
private fun detailParse(value: String?): ZonedDateTime? {
    if (value == null) return null
    return runCatching { OffsetDateTime.parse(value).atZoneSameInstant(detailLimaZone) }.getOrNull()
}

/**
 * Builds the text of the Fecha metric. Both ends go through detailParse, so an unparseable startAt
 * is treated like a missing one.
 */
private fun detailEventDate(item: TourismEvent): String {
    val start = detailParse(item.startAt)
    val end = detailParse(item.endAt)
    // With no usable start, the fallbacks are tried in order: recurrenceLabel, then "Evento anual"
    // if annual is true, then "Por confirmar".
    if (start == null) return item.recurrenceLabel ?: if (item.annual) "Evento anual" else "Por confirmar"
    val startDate = start.format(DateTimeFormatter.ofPattern("d MMM yyyy", detailEventLocale))
    val startTime = start.format(DateTimeFormatter.ofPattern("HH:mm", detailEventLocale))
    // With a start but no usable end, the result is the date and time joined by a middle dot.
    if (end == null) return "$startDate · $startTime"
    // Dates are compared after the Lima conversion. An event from 18:00 to 23:30 on one day gives
    // "<date> · 18:00 – 23:30". An end at 02:00 the next day instead repeats the day and month:
    // "<date> · 18:00 – <d MMM> · 02:00".
    val endPart = if (end.toLocalDate() == start.toLocalDate()) {
        end.format(DateTimeFormatter.ofPattern("HH:mm", detailEventLocale))
    } else {
        // The end part leaves out the year, so an event crossing into a new year shows only the
        // start year.
        end.format(DateTimeFormatter.ofPattern("d MMM · HH:mm", detailEventLocale))
    }
    return "$startDate · $startTime – $endPart"
}
