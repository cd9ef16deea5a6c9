/*
 * Launches external apps for a useful service: maps, the phone dialer, a WhatsApp chat link and a
 * share sheet. The map path resolves a text query and passes it to openPlaceInMaps. Each of the
 * other functions builds one intent from the given service or phone.
 */
package pe.daltelor.turismo.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import pe.daltelor.turismo.model.UsefulService

fun openServiceInMaps(context: Context, item: UsefulService) {
    // The text query prefers mapQuery, then address, then a composed name and district string; it
    // is used only when coordinates are missing.
    val query = item.mapQuery ?: item.address ?: "${item.name}, ${item.district}, Grau, Apurímac, Perú"
    openPlaceInMaps(context, item.name, item.latitude, item.longitude, query)
}

/**
 * Coordinates when both are known, otherwise the text query; the Google Maps app first, the
 * browser if it is absent. The other place types' map helpers in PlaceActions.kt share it.
 */
internal fun openPlaceInMaps(context: Context, name: String, latitude: Double?, longitude: Double?, query: String) {
    val coordinates = if (latitude != null && longitude != null) {
        "$latitude,$longitude"
    } else {
        null
    }
    val encodedQuery = Uri.encode(query)
    val geoUri = if (coordinates != null) {
        // With coordinates, the geo URI centers on them and repeats them as the query, with the
        // encoded name as the label; without them, 0,0 leaves the position to the text search.
        Uri.parse("geo:$coordinates?q=$coordinates(${Uri.encode(name)})")
    } else {
        Uri.parse("geo:0,0?q=$encodedQuery")
    }
    val mapsIntent = Intent(Intent.ACTION_VIEW, geoUri).apply {
        setPackage("com.google.android.apps.maps")
    }
    val browserUrl = if (coordinates != null) {
        "https://www.google.com/maps/search/?api=1&query=${Uri.encode(coordinates)}"
    } else {
        "https://www.google.com/maps/search/?api=1&query=$encodedQuery"
    }
    // If starting the Maps-app intent throws, for example because that package is not installed,
    // the browser search URL is opened instead.
    val openedInMaps = runCatching { context.startActivity(mapsIntent) }.isSuccess
    if (!openedInMaps) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl)))
    }
}

fun dialServicePhone(context: Context, phone: String) {
    // ACTION_DIAL only fills in the dialer; the user still places the call.
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${Uri.encode(phone)}")))
}

fun openServiceWhatsApp(context: Context, phone: String, serviceName: String) {
    // Only digits are kept, so "+51 983-123 456" becomes "51983123456"; with no digits nothing
    // opens.
    val normalizedPhone = phone.filter(Char::isDigit)
    if (normalizedPhone.isBlank()) return

    val message = Uri.encode("Hola, encontré $serviceName en Descubre Grau y quisiera solicitar información.")
    context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$normalizedPhone?text=$message"))
    )
}

fun shareUsefulService(context: Context, item: UsefulService) {
    val text = buildString {
        append(item.name)
        append(" · ")
        append(item.district)
        append(", Grau, Apurímac\n")
        // Optional fields are added only when non-null, each on its own line.
        item.address?.let { append("\nDirección: $it") }
        item.phone?.let { append("\nTeléfono: $it") }
        item.openingHours?.let { append("\nHorario: $it") }
        if (item.is24Hours) append("\nAtención: 24 horas")
        item.notes?.let { append("\n\n$it") }
        append("\n\nDescubre Grau")
    }

    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, item.name)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(intent, "Compartir servicio"))
}
