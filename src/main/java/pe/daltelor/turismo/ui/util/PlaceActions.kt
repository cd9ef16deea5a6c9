/*
 * Turns tourism items (sites, events, food places and lodgings) into Android intents for a map
 * lookup, a calendar insert and a plain-text share. Each open*InMaps function picks a text query
 * from the item's own fields and passes it to openPlaceInMaps with the item's coordinates. When no
 * field gives a query, the fallback is the name and district followed by the fixed "Grau,
 * Apurímac, Perú". The share* functions build a fixed-layout message in which each non-null field
 * adds one labeled line, then hand it to shareText.
 */
package pe.daltelor.turismo.ui.util

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import pe.daltelor.turismo.model.Accommodation
import pe.daltelor.turismo.model.GastronomyItem
import pe.daltelor.turismo.model.TourismEvent
import pe.daltelor.turismo.model.TouristSite
import java.time.OffsetDateTime

fun openSiteInMaps(context: Context, site: TouristSite) {
    // mapQuery wins when it is set; otherwise the query is built as "name, district, Grau,
    // Apurímac, Perú".
    val query = site.mapQuery ?: "${site.name}, ${site.district}, Grau, Apurímac, Perú"
    openPlaceInMaps(context, site.name, site.latitude, site.longitude, query)
}

fun openEventInMaps(context: Context, item: TourismEvent) {
    // Events try mapQuery, then venue, then the built string; only a null venue falls through, so
    // a blank one is still used.
    val query = item.mapQuery ?: item.venue ?: "${item.name}, ${item.district}, Grau, Apurímac, Perú"
    openPlaceInMaps(context, item.name, item.latitude, item.longitude, query)
}

fun openGastronomyInMaps(context: Context, item: GastronomyItem) {
    // Same chain as for events, with the address taking the venue's place.
    val query = item.mapQuery ?: item.address ?: "${item.name}, ${item.district}, Grau, Apurímac, Perú"
    openPlaceInMaps(context, item.name, item.latitude, item.longitude, query)
}

fun openAccommodationInMaps(context: Context, item: Accommodation) {
    // Here address is non-null, so ifBlank rather than ?: decides the fallback: an empty or
    // whitespace address gives the built string.
    val query = item.mapQuery
        ?: item.address.ifBlank { "${item.name}, ${item.district}, Grau, Apurímac, Perú" }
    openPlaceInMaps(context, item.name, item.latitude, item.longitude, query)
}

fun addEventToCalendar(context: Context, item: TourismEvent) {
    // startAt and endAt are ISO-8601 with an offset; a value that does not parse is left out and
    // the calendar app asks for it.
    fun millis(value: String?): Long? =
        value?.let { runCatching { OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrNull() }

    // ACTION_INSERT on the events URI opens the calendar app's new-event form, prefilled from
    // these extras, instead of writing the event directly.
    val intent = Intent(Intent.ACTION_INSERT).apply {
        data = CalendarContract.Events.CONTENT_URI
        putExtra(CalendarContract.Events.TITLE, item.name)
        // The offset travels inside the string, so the epoch millis do not depend on the device
        // zone: 10:00 at -05:00 and 15:00Z give the same value.
        millis(item.startAt)?.let { putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it) }
        millis(item.endAt)?.let { putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it) }
        // The location falls back to the district when there is no venue, so this extra is always
        // filled.
        putExtra(CalendarContract.Events.EVENT_LOCATION, item.venue ?: item.district)
    }
    context.startActivity(intent)
}

fun shareEvent(context: Context, item: TourismEvent) {
    // Layout: "name · district, Grau, Apurímac", a blank line, the optional labeled lines, a blank
    // line, the short description and the sign-off. EventsTest asserts this exact text.
    val text = buildString {
        append(item.name)
        append(" · ")
        append(item.district)
        append(", Grau, Apurímac\n")
        item.venue?.let { append("\nLugar: $it") }
        item.admission?.let { append("\nIngreso: $it") }
        item.phone?.let { append("\nTeléfono: $it") }
        append("\n\n")
        append(item.shortDescription)
        append("\n\nDescubre Grau")
    }

    shareText(context, item.name, text, "Compartir evento")
}

fun shareGastronomy(context: Context, item: GastronomyItem) {
    val text = buildString {
        append(item.name)
        append(" · ")
        append(item.district)
        append(", Grau, Apurímac\n")
        item.address?.let { append("\nDirección: $it") }
        item.phone?.let { append("\nTeléfono: $it") }
        item.openingHours?.let { append("\nHorario: $it") }
        item.priceRange?.let { append("\nPrecio: $it") }
        append("\n\n")
        append(item.shortDescription)
        append("\n\nDescubre Grau")
    }

    shareText(context, item.name, text, "Compartir gastronomía")
}

fun shareAccommodation(context: Context, item: Accommodation) {
    val text = buildString {
        append(item.name)
        append(" · ")
        append(item.district)
        append(", Grau, Apurímac\n")
        // Unlike the other items, address is non-null here, so takeIf drops a blank one where the
        // others use ?.let.
        item.address.takeIf { it.isNotBlank() }?.let { append("\nDirección: $it") }
        item.phone?.let { append("\nTeléfono: $it") }
        item.priceRange?.let { append("\nPrecio: $it") }
        item.checkInOut?.let { append("\nIngreso / salida: $it") }
        append("\n\n")
        append(item.shortDescription)
        append("\n\nDescubre Grau")
    }

    shareText(context, item.name, text, "Compartir hospedaje")
}

/**
 * Sends the text as shareUsefulService does: plain text with the name as subject, through a
 * chooser.
 */
private fun shareText(context: Context, subject: String, text: String, chooserTitle: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // The chooser shows chooserTitle and lets the user pick the app; tests read the title from
    // EXTRA_TITLE and the inner ACTION_SEND from EXTRA_INTENT.
    context.startActivity(Intent.createChooser(intent, chooserTitle))
}
