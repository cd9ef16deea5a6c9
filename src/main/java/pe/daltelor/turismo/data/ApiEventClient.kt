/*
 * Fetches published tourism events over HTTP and turns the JSON array body into a sorted list of
 * TourismEvent values. fetchPublished reads the body and hands it to parse, which maps each object
 * through toTourismEvent. toTourismEvent uses photoList, which relies on absoluteMediaUrl, and the
 * nullable helpers for optional fields. The class keeps no state beyond baseUrl, so calls are
 * independent.
 */
package pe.daltelor.turismo.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.time.OffsetDateTime

import org.json.JSONArray
import org.json.JSONObject

import pe.daltelor.turismo.model.TourismEvent
import pe.daltelor.turismo.model.TourismEventPhoto
import pe.daltelor.turismo.model.TourismEventType

/**
 * The base URL comes from the JVM system property when it is set and falls back to the built-in
 * default otherwise.
 */
class ApiEventClient(private val baseUrl: String = System.getProperty("descubregrau.apiBaseUrl") ?: "https://eventos-app.example/api") {
    /**
     * runCatching turns every failure into a failed Result: network errors, non-2xx codes,
     * malformed JSON, and objects missing id, name or district. On success the raw body is
     * returned alongside the parsed list.
     */
    fun fetchPublished(upcomingOnly: Boolean = true): Result<EventPayload> = runCatching {
        val upcomingQuery = if (upcomingOnly) "&upcoming=true" else ""
        val connection = (URL("$baseUrl/events?published=true$upcomingQuery").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 7000
            readTimeout = 10000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "DescubreGrau-Android/2.5.3.2")
        }
        try {
            val code = connection.responseCode
            // The error stream can be null on failures, so an empty stream keeps the reader usable
            // and the error message still shows whatever body exists.
            val payload = BufferedReader(InputStreamReader(if (code in 200..299) connection.inputStream else connection.errorStream ?: "".byteInputStream()))
                .use { it.readText() }
            if (code !in 200..299) error("API respondió HTTP $code: $payload")
            EventPayload(payload, parse(payload))
        } finally {
            // Disconnect runs in finally, so the connection is released even when reading or
            // parsing throws.
            connection.disconnect()
        }
    }

    fun parse(rawJson: String): List<TourismEvent> {
        val array = JSONArray(rawJson)
        return mutableListOf<TourismEvent>().apply {
            // Array entries that are not objects are skipped. An object without a required key
            // still throws and fails the whole parse.
            for (index in 0 until array.length()) array.optJSONObject(index)?.let { add(it.toTourismEvent()) }
        }.sortedWith(
            // Featured first, then by start time (undated last), then by name.
            compareByDescending<TourismEvent> { it.featured }
                .thenBy { it.startAt.eventEpoch() ?: Long.MAX_VALUE }
                .thenBy { it.name }
        )
    }

    private fun JSONObject.toTourismEvent(): TourismEvent {
        val description = nullableString("description").orEmpty()
        // The elvis binds looser than the chain, so only the fallback description is
        // whitespace-collapsed and truncated. For example, a 200-char description keeps its first
        // 157 chars, trims them, and adds an ellipsis.
        val shortDescription = nullableString("shortDescription") ?: description
            .replace(Regex("\\s+"), " ")
            .let { text -> if (text.length <= 160) text else text.take(157).trimEnd() + "…" }
        return TourismEvent(
            id = getString("id"),
            name = getString("name"),
            type = when (optString("type").uppercase()) {
                "CULTURAL" -> TourismEventType.CULTURAL
                "COMMUNITY" -> TourismEventType.COMMUNITY
                "SPORTS" -> TourismEventType.SPORTS
                "RELIGIOUS" -> TourismEventType.RELIGIOUS
                "FAIR" -> TourismEventType.FAIR
                "OTHER" -> TourismEventType.OTHER
                else -> TourismEventType.FESTIVAL
            },
            district = getString("district"),
            shortDescription = shortDescription,
            description = description,
            venue = nullableString("venue"),
            startAt = nullableString("startAt"),
            endAt = nullableString("endAt"),
            annual = optBoolean("annual", false),
            recurrenceLabel = nullableString("recurrenceLabel"),
            schedule = nullableString("schedule"),
            admission = nullableString("admission"),
            organizer = nullableString("organizer"),
            phone = nullableString("phone"),
            whatsapp = nullableString("whatsapp"),
            latitude = nullableDouble("latitude"),
            longitude = nullableDouble("longitude"),
            mapQuery = nullableString("mapQuery"),
            featured = optBoolean("featured", false),
            photos = photoList("photos")
        )
    }

    private fun JSONObject.photoList(key: String): List<TourismEventPhoto> {
        val array = optJSONArray(key) ?: return emptyList()
        return mutableListOf<TourismEventPhoto>().apply {
            for (index in 0 until array.length()) {
                // Photos that are not objects or that lack a URL are dropped, while the loop index
                // still advances.
                val photo = array.optJSONObject(index) ?: continue
                val url = photo.nullableString("url") ?: continue
                // The default id and position both come from the photo's array index, so an
                // unpositioned photo keeps its source order after the cover-first sort.
                val id = photo.optString("id", "event-photo-$index")
                val caption = photo.nullableString("caption") ?: "Foto del evento"
                add(
                    TourismEventPhoto(id, absoluteMediaUrl(url), caption, photo.optBoolean("isCover", false), photo.optInt("position", index))
                )
            }
        }.sortedWith(compareByDescending<TourismEventPhoto> { it.isCover }.thenBy { it.position })
    }

    /**
     * A null value, or a string that OffsetDateTime cannot parse (for instance one without an
     * offset), yields null, and parse then sorts that event as undated.
     */
    private fun String?.eventEpoch(): Long? = this?.runCatching { OffsetDateTime.parse(this).toInstant().toEpochMilli() }?.getOrNull()

    // Relative media paths are resolved against the API host.
    private fun absoluteMediaUrl(url: String): String = when {
        url.startsWith("https://", ignoreCase = true) || url.startsWith("http://", ignoreCase = true) -> url
        // Both "/a.jpg" and "a.jpg" resolve to the same path on the host, and any http or https
        // URL passes through unchanged.
        url.startsWith("/") -> "https://eventos-app.example$url"
        else -> "https://eventos-app.example/$url"
    }

    /**
     * Values are trimmed, and blank or whitespace-only strings count as absent.
     */
    private fun JSONObject.nullableString(key: String): String? = if (!has(key) || isNull(key)) null else optString(key).trim().takeIf { it.isNotBlank() }
    /**
     * NaN results, as for a non-numeric value, become null.
     */
    private fun JSONObject.nullableDouble(key: String): Double? = if (!has(key) || isNull(key)) null else optDouble(key).takeIf { !it.isNaN() }
}
