/*
 * Turns a tourism route into external actions. One function opens its stops as a driving route in
 * Google Maps through a directions URL. The other sends a plain-text itinerary through the system
 * share chooser.
 */
package pe.daltelor.turismo.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import pe.daltelor.turismo.model.RouteAttraction
import pe.daltelor.turismo.model.TourismRoute
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

fun openTourismRouteInMaps(context: Context, route: TourismRoute) {
    // Repeated attractions collapse to their first appearance by serverId, keeping stop order;
    // with no stops nothing opens.
    val includedPlaces = route.stops
        .map { it.attraction }
        .distinctBy { it.serverId }
    if (includedPlaces.isEmpty()) return

    val origin = includedPlaces.first()
    val destination = includedPlaces.last()
    // Places between the first and last become waypoints, at most eight: with twelve distinct
    // places, the second through ninth are kept and the tenth and eleventh are left out. A single
    // place is both origin and destination, with no waypoints.
    val waypoints = includedPlaces
        .drop(1)
        .dropLast(1)
        .take(8)

    // Coordinates are used only when both are present; otherwise a non-blank mapQuery, else a name
    // and district text.
    fun place(item: RouteAttraction): String =
        if (item.latitude != null && item.longitude != null) "${item.latitude},${item.longitude}"
        else item.mapQuery?.takeIf(String::isNotBlank) ?: "${item.name}, ${item.district}, Grau, Apurímac, Perú"

    fun encode(value: String): String = URLEncoder.encode(value, StandardCharsets.UTF_8.toString())

    val originValue = encode(place(origin))
    val destinationValue = encode(place(destination))
    val waypointValue = waypoints
        .joinToString("|") { place(it) }
        .takeIf(String::isNotBlank)
        ?.let(::encode)

    val url = buildString {
        append("https://www.google.com/maps/dir/?api=1")
        append("&origin=").append(originValue)
        append("&destination=").append(destinationValue)
        if (waypointValue != null) append("&waypoints=").append(waypointValue)
        append("&travelmode=driving")
    }

    // Any failure to start the activity is discarded, so the call returns without opening
    // anything.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

fun shareTourismRoute(context: Context, route: TourismRoute) {
    val itinerary = route.stops.joinToString("\n") { stop ->
        "Día ${stop.day} · ${stop.attraction.name}"
    }
    val text = buildString {
        append(route.name)
        append(" · Descubre Grau\n")
        append(route.shortDescription)
        append("\n\n")
        append(itinerary)
        append("\n\nhttps://tourism-site.example")
    }

    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, route.name)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(intent, "Compartir ruta"))
}
