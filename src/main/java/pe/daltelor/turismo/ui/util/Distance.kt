package pe.daltelor.turismo.ui.util

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import pe.daltelor.turismo.model.GeoPoint
import pe.daltelor.turismo.model.TouristSite

private const val EARTH_RADIUS_KM = 6371.0

/** Null unless the site has both coordinates. */
fun distanceKm(from: GeoPoint, site: TouristSite): Double? {
    val latitude = site.latitude ?: return null
    val longitude = site.longitude ?: return null
    return distanceKm(from, latitude, longitude)
}

/** Great-circle (haversine) distance in km. */
fun distanceKm(from: GeoPoint, latitude: Double, longitude: Double): Double {
    val dLat = Math.toRadians(latitude - from.latitude)
    val dLon = Math.toRadians(longitude - from.longitude)
    val a = sin(dLat / 2).pow(2) +
        cos(Math.toRadians(from.latitude)) * cos(Math.toRadians(latitude)) * sin(dLon / 2).pow(2)
    return 2 * EARTH_RADIUS_KM * asin(sqrt(a.coerceIn(0.0, 1.0)))
}

/** One decimal in the device locale, e.g. "3,5 km"; "~" marks referential coordinates. */
fun distanceLabel(km: Double, approximate: Boolean): String {
    val text = "%.1f km".format(km)
    return if (approximate) "~$text" else text
}
