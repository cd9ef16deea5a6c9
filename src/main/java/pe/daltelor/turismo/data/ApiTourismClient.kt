/*
 * Fetches published attractions over HTTP GET and turns the JSON array body into RemoteAttraction
 * objects, returning the raw text and the parsed list together inside a Result. fetchAttractions
 * opens the connection and reads the body from the input or error stream depending on the status.
 * It rejects non-2xx codes, then hands the text to parseAttractions, which maps each element
 * through toRemoteAttraction and the nullable getters. Any network, HTTP or JSON failure is thrown
 * inside runCatching, so callers get a failed Result rather than an exception.
 */
package pe.daltelor.turismo.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

class ApiTourismClient(
    private val baseUrl: String = System.getProperty("descubregrau.apiBaseUrl") ?: "https://backend.example/api"
) {
    fun fetchAttractions(): Result<AttractionPayload> = runCatching {
        val connection = (URL("$baseUrl/attractions?published=true").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 7_000
            readTimeout = 10_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", USER_AGENT)
        }

        try {
            // Reading responseCode sends the request. Non-2xx bodies come from errorStream, which
            // can be null, so an empty stream is substituted to keep readText working.
            val statusCode = connection.responseCode
            val body = BufferedReader(InputStreamReader(if (statusCode in 200..299) connection.inputStream else connection.errorStream ?: "".byteInputStream()))
                .use { it.readText() }

            if (statusCode !in 200..299) {
                // error throws IllegalStateException with the status and body, runCatching turns
                // it into a failed Result, and the finally block still disconnects.
                error("API respondió HTTP $statusCode: $body")
            }

            AttractionPayload(rawJson = body, attractions = parseAttractions(body))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Expects a top-level JSON array. If the body is not an array, or any element is not an object
     * or lacks id, name, district, category or description, a JSONException aborts the whole list
     * rather than skipping that item.
     */
    fun parseAttractions(rawJson: String): List<RemoteAttraction> {
        val array = JSONArray(rawJson)
        return buildList {
            repeat(array.length()) { index ->
                val item = array.getJSONObject(index)
                add(item.toRemoteAttraction())
            }
        }
    }

    private fun JSONObject.toRemoteAttraction(): RemoteAttraction {
        return RemoteAttraction(
            id = getString("id"),
            slug = getNullableString("slug"),
            name = getString("name"),
            district = getString("district"),
            category = getString("category"),
            eyebrow = getNullableString("eyebrow"),
            shortDescription = getNullableString("shortDescription"),
            description = getString("description"),
            visitTip = getNullableString("visitTip"),
            latitude = getNullableDouble("latitude"),
            longitude = getNullableDouble("longitude"),
            altitude = getNullableInt("altitude"),
            access = getNullableString("access"),
            openingHours = getNullableString("openingHours"),
            bestSeason = getNullableString("bestSeason"),
            admission = getNullableString("admission"),
            heritageNote = getNullableString("heritageNote"),
            activities = getStringList("activities"),
            visualStyle = getNullableString("visualStyle"),
            mapQuery = getNullableString("mapQuery"),
            coordinatesExact = optBoolean("coordinatesExact", false),
            coordinateNote = getNullableString("coordinateNote"),
            featured = optBoolean("featured", false),
            verified = optBoolean("verified", false),
            sourceLabel = getNullableString("sourceLabel"),
            published = optBoolean("published", true),
            photos = getPhotoList("photos")
        )
    }

    /**
     * Skips entries that are not objects or have no non-blank url, defaults id to photo-index and
     * position to the array index, then sorts covers first and the rest by position. Example:
     * [{position 0}, {position 1, isCover true}] gives the position-1 cover first, then position
     * 0.
     */
    private fun JSONObject.getPhotoList(key: String): List<RemotePhoto> {
        val array = optJSONArray(key) ?: return emptyList()
        return buildList {
            repeat(array.length()) { index ->
                val item = array.optJSONObject(index) ?: return@repeat
                val url = item.getNullableString("url") ?: return@repeat
                add(
                    RemotePhoto(
                        id = item.optString("id", "photo-$index"),
                        url = url,
                        caption = item.getNullableString("caption"),
                        isCover = item.optBoolean("isCover", false),
                        position = item.optInt("position", index)
                    )
                )
            }
        }.sortedWith(compareByDescending<RemotePhoto> { it.isCover }.thenBy { it.position })
    }

    private fun JSONObject.getStringList(key: String): List<String> {
        val array = optJSONArray(key) ?: return emptyList()
        return buildList {
            repeat(array.length()) { index ->
                val value = array.optString(index).trim()
                // Values are trimmed and blank ones are dropped, so the list holds only non-empty
                // strings.
                if (value.isNotBlank()) add(value)
            }
        }
    }

    private fun JSONObject.getNullableString(key: String): String? {
        // Absent, JSON null and blank values all map to null. Non-blank values are returned
        // untrimmed, so surrounding spaces are kept.
        return if (!has(key) || isNull(key)) null else optString(key).takeIf { it.isNotBlank() }
    }

    private fun JSONObject.getNullableDouble(key: String): Double? {
        // optDouble yields NaN when the value cannot be read as a number, and that NaN is mapped
        // to null.
        return if (!has(key) || isNull(key)) null else optDouble(key).takeUnless { it.isNaN() }
    }

    private fun JSONObject.getNullableInt(key: String): Int? {
        // A present but non-numeric value gives optInt's default of 0 rather than null.
        return if (!has(key) || isNull(key)) null else optInt(key)
    }

    private companion object {
        const val USER_AGENT = "DescubreGrau-Android/2.4.7.3"
    }
}
