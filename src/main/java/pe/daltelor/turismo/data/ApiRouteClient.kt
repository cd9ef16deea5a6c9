/*
 * Downloads published tourism routes from a JSON API and turns them into route, stop, attraction
 * and photo models. fetchPublished makes one GET request, reads the body even on error statuses,
 * fails the Result on a non-2xx status and passes the text to parse. parse walks the array through
 * toTourismRoute, stopList, toRouteAttraction and routePhotoList. Optional fields go through the
 * nullable helpers, which map absent keys, JSON null, blank strings and NaN numbers to null. Each
 * list level is sorted after it is built.
 */
package pe.daltelor.turismo.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

import pe.daltelor.turismo.model.RouteAttraction
import pe.daltelor.turismo.model.RouteAttractionPhoto
import pe.daltelor.turismo.model.TourismRoute
import pe.daltelor.turismo.model.TourismRouteDifficulty
import pe.daltelor.turismo.model.TourismRouteStop
import pe.daltelor.turismo.model.TourismRouteType

/**
 * The base URL comes from a system property when it is set, otherwise from the default.
 */
class ApiRouteClient(private val baseUrl: String = System.getProperty("descubregrau.apiBaseUrl") ?: "https://turismo.example/api") {

    /**
     * runCatching turns network errors, bad HTTP statuses and JSON errors into a failed Result, so
     * callers never see a thrown exception.
     */
    fun fetchPublished(): Result<RoutePayload> = runCatching {
        val connection = (URL("$baseUrl/routes?published=true").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 7_000
            readTimeout = 10_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "DescubreGrau-Android/2.5.4.2")
        }

        try {
            val status = connection.responseCode
            // errorStream can be null, so an empty stream is read instead and the message below
            // still has a body.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream ?: "".byteInputStream()
            val body = BufferedReader(InputStreamReader(stream)).use { it.readText() }
            // The body is read before this check, so a 404 fails the Result with an
            // IllegalStateException that carries the server's error text.
            check(status in 200..299) { "API respondió HTTP $status: $body" }
            RoutePayload(rawJson = body, items = parse(body))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Entries that are not objects are skipped, but a route without id or name makes getString
     * throw. Featured routes come first, then all routes sort by name, so a featured "Ruta B"
     * comes before an unfeatured "Ruta A".
     */
    fun parse(rawJson: String): List<TourismRoute> {
        val array = JSONArray(rawJson)
        return buildList {
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.let { add(it.toTourismRoute()) }
            }
        }.sortedWith(compareByDescending<TourismRoute> { it.featured }.thenBy { it.name })
    }

    private fun JSONObject.toTourismRoute(): TourismRoute {
        val description = nullableString("description").orEmpty()
        // Unknown or missing type falls back to FULL_DAY, and unknown or missing difficulty falls
        // back to EASY.
        return TourismRoute(
            id = getString("id"),
            name = getString("name"),
            type = when (optString("type").uppercase(Locale.ROOT)) {
                "HALF_DAY" -> TourismRouteType.HALF_DAY
                "MULTI_DAY" -> TourismRouteType.MULTI_DAY
                else -> TourismRouteType.FULL_DAY
            },
            district = nullableString("district"),
            shortDescription = nullableString("shortDescription") ?: description.replace(Regex("\\s+"), " ").let {
                // Whitespace has already been collapsed. A 200-character text becomes its first
                // 162 characters, trimmed, plus an ellipsis, so the result is at most 163
                // characters.
                if (it.length <= 165) it else "${it.take(162).trimEnd()}…"
            },
            description = description,
            durationLabel = nullableString("durationLabel"),
            distanceKm = nullableDouble("distanceKm"),
            difficulty = when (optString("difficulty").uppercase(Locale.ROOT)) {
                "MODERATE" -> TourismRouteDifficulty.MODERATE
                "DEMANDING" -> TourismRouteDifficulty.DEMANDING
                else -> TourismRouteDifficulty.EASY
            },
            transport = nullableString("transport"),
            estimatedCost = nullableString("estimatedCost"),
            recommendations = nullableString("recommendations"),
            featured = optBoolean("featured", false),
            stops = stopList("stops"),
        )
    }

    /**
     * Stops with no attraction object are dropped. A missing day becomes 1 and values below 1 are
     * raised to 1. A missing position defaults to the array index, which also counts skipped
     * entries. The result is ordered by day, then position.
     */
    private fun JSONObject.stopList(key: String): List<TourismRouteStop> {
        val array = optJSONArray(key) ?: return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                val attractionJson = item.optJSONObject("attraction") ?: continue
                val attraction = attractionJson.toRouteAttraction()
                add(
                    TourismRouteStop(
                        id = item.optString("id", "route-stop-$i"),
                        attractionId = item.optString("attractionId", attraction.serverId),
                        day = item.optInt("day", 1).coerceAtLeast(1),
                        position = item.optInt("position", i),
                        stayMinutes = item.nullableInt("stayMinutes"),
                        notes = item.nullableString("notes"),
                        attraction = attraction,
                    ),
                )
            }
        }.sortedWith(compareBy<TourismRouteStop> { it.day }.thenBy { it.position })
    }

    private fun JSONObject.toRouteAttraction(): RouteAttraction {
        // id, name and district are required and throw if absent. siteId falls back to id when
        // slug is missing.
        val id = getString("id")
        return RouteAttraction(
            serverId = id,
            siteId = nullableString("slug") ?: id,
            name = getString("name"),
            district = getString("district"),
            category = optString("category", "Turismo"),
            latitude = nullableDouble("latitude"),
            longitude = nullableDouble("longitude"),
            mapQuery = nullableString("mapQuery"),
            photos = routePhotoList("photos"),
        )
    }

    /**
     * Photos without a usable url are dropped. The cover photo sorts first, then the rest follow
     * by position.
     */
    private fun JSONObject.routePhotoList(key: String): List<RouteAttractionPhoto> {
        val array = optJSONArray(key) ?: return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                val url = item.nullableString("url") ?: continue
                add(
                    RouteAttractionPhoto(
                        url = absoluteMediaUrl(url),
                        caption = item.nullableString("caption") ?: "Foto del atractivo",
                        isCover = item.optBoolean("isCover", false),
                        position = item.optInt("position", i),
                    ),
                )
            }
        }.sortedWith(compareByDescending<RouteAttractionPhoto> { it.isCover }.thenBy { it.position })
    }

    private fun absoluteMediaUrl(url: String): String = when {
        url.startsWith("https://", ignoreCase = true) || url.startsWith("http://", ignoreCase = true) -> url
        url.startsWith("/") -> "https://turismo.example$url"
        else -> "https://turismo.example/$url"
    }

    /**
     * optString turns non-string values into text, for example 5 becomes "5". Text that is blank
     * after trimming returns null.
     */
    private fun JSONObject.nullableString(key: String): String? =
        if (!has(key) || isNull(key)) null else optString(key).trim().takeIf { it.isNotBlank() }

    /**
     * optDouble gives NaN for non-numeric values, and NaN is returned as null.
     */
    private fun JSONObject.nullableDouble(key: String): Double? =
        if (!has(key) || isNull(key)) null else optDouble(key).takeIf { !it.isNaN() }

    /**
     * Non-numeric values come back as 0 from optInt, so only absent keys or JSON null give null.
     */
    private fun JSONObject.nullableInt(key: String): Int? =
        if (!has(key) || isNull(key)) null else optInt(key)
}
