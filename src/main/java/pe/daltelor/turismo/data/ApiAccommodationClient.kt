/*
 * Downloads the published accommodations from a JSON API and turns them into model objects.
 * fetchPublished makes one blocking GET, reads the whole body and passes it to parse, which maps
 * each array object through toAccommodation. That mapper leans on the private JSON helpers to read
 * optional strings, numbers, string lists and photos. The raw text is kept beside the parsed list
 * in an AccommodationPayload, and every network, status or JSON error ends up as a failed Result
 * instead of a thrown exception.
 */
package pe.daltelor.turismo.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

import pe.daltelor.turismo.model.Accommodation
import pe.daltelor.turismo.model.AccommodationPhoto
import pe.daltelor.turismo.model.AccommodationType

/**
 * The base URL is read from a system property when one is set, otherwise a fixed default is used;
 * resource paths are appended after it.
 */
class ApiAccommodationClient(private val baseUrl: String = System.getProperty("descubregrau.apiBaseUrl") ?: "https://turismo.example/api") {

    /**
     * Blocking call, so it has to run off the main thread; connecting waits up to 7 seconds and
     * each read up to 10 before the Result fails.
     */
    fun fetchPublished(): Result<AccommodationPayload> = runCatching {
        val connection = (URL("$baseUrl/accommodations?published=true").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 7_000
            readTimeout = 10_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "DescubreGrau-Android/2.5.5.2")
        }

        try {
            val status = connection.responseCode
            // Error responses are read from errorStream, which may be null; an empty stream is
            // then read instead, giving an empty body.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream ?: "".byteInputStream()
            val body = BufferedReader(InputStreamReader(stream)).use { it.readText() }
            // Checked only after the body is read, so the failure message carries the server's
            // text; for example a 404 fails with "API respondió HTTP 404: " followed by the body.
            check(status in 200..299) { "API respondió HTTP $status: $body" }
            AccommodationPayload(rawJson = body, items = parse(body))
        } finally {
            // Runs on success and failure alike, after the body has been read in full.
            connection.disconnect()
        }
    }

    /**
     * Expects a top-level JSON array, otherwise JSONException is thrown; entries that are not
     * objects are skipped. Featured items sort first, then by name using plain String ordering.
     */
    fun parse(rawJson: String): List<Accommodation> {
        val array = JSONArray(rawJson)
        return buildList {
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.let { add(it.toAccommodation()) }
            }
        }.sortedWith(compareByDescending<Accommodation> { it.featured }.thenBy { it.name })
    }

    /**
     * id, name and district go through getString, so a missing one throws and fails the whole
     * parse; every other field is optional. The type is matched case-insensitively and any unknown
     * or absent value becomes OTHER.
     */
    private fun JSONObject.toAccommodation(): Accommodation {
        val description = nullableString("description").orEmpty()
        return Accommodation(
            id = getString("id"),
            name = getString("name"),
            type = when (optString("type").uppercase(Locale.ROOT)) {
                "HOTEL" -> AccommodationType.HOTEL
                "HOSTEL" -> AccommodationType.HOSTEL
                "LODGE" -> AccommodationType.LODGE
                "HOMESTAY" -> AccommodationType.HOMESTAY
                else -> AccommodationType.OTHER
            },
            district = getString("district"),
            shortDescription = nullableString("shortDescription") ?: description.replace(Regex("\\s+"), " ").let {
                // Whitespace runs are collapsed first; text over 160 characters is cut to 157,
                // trailing spaces are trimmed and an ellipsis is added, so a 200-character
                // description becomes at most 158 characters.
                if (it.length <= 160) it else "${it.take(157).trimEnd()}…"
            },
            description = description,
            address = nullableString("address").orEmpty(),
            priceRange = nullableString("priceRange"),
            checkInOut = nullableString("checkInOut"),
            services = stringList("services"),
            phone = nullableString("phone"),
            whatsapp = nullableString("whatsapp"),
            featured = optBoolean("featured", false),
            photos = photoList("photos"),
            latitude = nullableDouble("latitude"),
            longitude = nullableDouble("longitude"),
            mapQuery = nullableString("mapQuery"),
        )
    }

    /**
     * Entries that are not objects or lack a non-blank url are dropped. The cover sorts first,
     * then by position, which defaults to the array index; for example uncovered photos at index 0
     * and 2 plus a cover at index 1 end up ordered 1, 0, 2.
     */
    private fun JSONObject.photoList(key: String): List<AccommodationPhoto> {
        val array = optJSONArray(key) ?: return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                val url = item.nullableString("url") ?: continue
                add(
                    AccommodationPhoto(
                        url = absoluteMediaUrl(url),
                        caption = item.nullableString("caption") ?: "Foto del alojamiento",
                        isCover = item.optBoolean("isCover", false),
                        position = item.optInt("position", i),
                    ),
                )
            }
        }.sortedWith(compareByDescending<AccommodationPhoto> { it.isCover }.thenBy { it.position })
    }

    /**
     * Each entry is trimmed and blank entries are dropped, so the list may be shorter than the
     * JSON array.
     */
    private fun JSONObject.stringList(key: String): List<String> {
        val array = optJSONArray(key) ?: return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                val value = array.optString(i).trim()
                if (value.isNotBlank()) add(value)
            }
        }
    }

    /**
     * Absolute http or https URLs, in any letter case, pass through; relative paths get the media
     * host prepended, with a slash added only when the path lacks one, so "img/a.jpg" and
     * "/img/a.jpg" give the same result.
     */
    private fun absoluteMediaUrl(url: String): String = when {
        url.startsWith("https://", ignoreCase = true) || url.startsWith("http://", ignoreCase = true) -> url
        url.startsWith("/") -> "https://turismo.example$url"
        else -> "https://turismo.example/$url"
    }

    /**
     * Absent keys, JSON null and blank text all become null, so callers need only one check.
     */
    private fun JSONObject.nullableString(key: String): String? =
        if (!has(key) || isNull(key)) null else optString(key).trim().takeIf { it.isNotBlank() }

    /**
     * optDouble returns NaN for values that are not numbers; that NaN is turned into null as well.
     */
    private fun JSONObject.nullableDouble(key: String): Double? =
        if (!has(key) || isNull(key)) null else optDouble(key).takeIf { !it.isNaN() }
}
