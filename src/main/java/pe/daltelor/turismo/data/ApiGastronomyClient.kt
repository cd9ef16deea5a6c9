/*
 * Fetches the published gastronomy entries, dishes and restaurants, from the JSON API and maps
 * them to GastronomyItem objects. fetchPublished performs one blocking GET and hands the body to
 * parse, which converts each array object with toGastronomyItem and the private helpers for
 * optional values and photos. The result pairs the raw text with the parsed list, and any network,
 * status or JSON error becomes a failed Result.
 */
package pe.daltelor.turismo.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

import pe.daltelor.turismo.model.GastronomyItem
import pe.daltelor.turismo.model.GastronomyPhoto
import pe.daltelor.turismo.model.GastronomyType

class ApiGastronomyClient(private val baseUrl: String = System.getProperty("descubregrau.apiBaseUrl") ?: "https://turismo.example/api") {

    /**
     * Must be called off the main thread; the 7-second connect and 10-second read timeouts bound
     * how long it blocks.
     */
    fun fetchPublished(): Result<GastronomyPayload> = runCatching {
        val connection = (URL("$baseUrl/gastronomy?published=true").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 7_000
            readTimeout = 10_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "DescubreGrau-Android/2.5.5.2")
        }

        try {
            val status = connection.responseCode
            // When errorStream is null, an empty stream is read, so the body is simply empty.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream ?: "".byteInputStream()
            val body = BufferedReader(InputStreamReader(stream)).use { it.readText() }
            // Checked after reading so the failure message includes the response body, for example
            // an HTTP 500 together with the server's text.
            check(status in 200..299) { "API respondió HTTP $status: $body" }
            GastronomyPayload(rawJson = body, items = parse(body))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Requires a top-level JSON array; non-object entries are skipped. Featured items come first,
     * then the rest in name order.
     */
    fun parse(rawJson: String): List<GastronomyItem> {
        val array = JSONArray(rawJson)
        return buildList {
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.let { add(it.toGastronomyItem()) }
            }
        }.sortedWith(compareByDescending<GastronomyItem> { it.featured }.thenBy { it.name })
    }

    /**
     * id, name and district are required and throw when missing. Only "RESTAURANT", in any letter
     * case, selects that type; any other or missing value falls back to DISH. Unlike
     * accommodations, address stays null when absent.
     */
    private fun JSONObject.toGastronomyItem(): GastronomyItem {
        val description = nullableString("description").orEmpty()
        return GastronomyItem(
            id = getString("id"),
            name = getString("name"),
            type = when (optString("type").uppercase(Locale.ROOT)) {
                "RESTAURANT" -> GastronomyType.RESTAURANT
                else -> GastronomyType.DISH
            },
            district = getString("district"),
            shortDescription = nullableString("shortDescription") ?: description.replace(Regex("\\s+"), " ").let {
                // After whitespace is collapsed, descriptions over 160 characters are cut to 157,
                // trimmed at the end and closed with an ellipsis.
                if (it.length <= 160) it else "${it.take(157).trimEnd()}…"
            },
            description = description,
            address = nullableString("address"),
            phone = nullableString("phone"),
            whatsapp = nullableString("whatsapp"),
            openingHours = nullableString("openingHours"),
            priceRange = nullableString("priceRange"),
            latitude = nullableDouble("latitude"),
            longitude = nullableDouble("longitude"),
            mapQuery = nullableString("mapQuery"),
            featured = optBoolean("featured", false),
            photos = photoList("photos"),
        )
    }

    /**
     * Items that are not objects or have no usable url are skipped. An absent id becomes
     * "gastronomy-photo-" plus the array index, so the third entry gets gastronomy-photo-2. Cover
     * photos sort first, then by position, which also defaults to the index.
     */
    private fun JSONObject.photoList(key: String): List<GastronomyPhoto> {
        val array = optJSONArray(key) ?: return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                val url = item.nullableString("url") ?: continue
                add(
                    GastronomyPhoto(
                        id = item.optString("id", "gastronomy-photo-$i"),
                        url = absoluteMediaUrl(url),
                        caption = item.nullableString("caption") ?: "Foto gastronómica",
                        isCover = item.optBoolean("isCover", false),
                        position = item.optInt("position", i),
                    ),
                )
            }
        }.sortedWith(compareByDescending<GastronomyPhoto> { it.isCover }.thenBy { it.position })
    }

    /**
     * Absolute http or https URLs pass through unchanged; relative paths get the media host
     * prepended, with a slash inserted only if it is missing.
     */
    private fun absoluteMediaUrl(url: String): String = when {
        url.startsWith("https://", ignoreCase = true) || url.startsWith("http://", ignoreCase = true) -> url
        url.startsWith("/") -> "https://turismo.example$url"
        else -> "https://turismo.example/$url"
    }

    /**
     * Missing keys, JSON null and blank text all map to null.
     */
    private fun JSONObject.nullableString(key: String): String? =
        if (!has(key) || isNull(key)) null else optString(key).trim().takeIf { it.isNotBlank() }

    /**
     * optDouble yields NaN for non-numeric values, and that NaN becomes null.
     */
    private fun JSONObject.nullableDouble(key: String): Double? =
        if (!has(key) || isNull(key)) null else optDouble(key).takeIf { !it.isNaN() }
}
