/*
 * Loads published useful services from the services endpoint and returns the raw JSON plus a
 * sorted list of UsefulService models in a Result. The request, status check and disconnect in
 * finally follow the same pattern as the attraction client, so non-2xx responses become failed
 * Results carrying the status and body. parse maps each object element, converting the type string
 * to UsefulServiceType. It then orders emergencies first, higher priority next and name last.
 */
package pe.daltelor.turismo.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import pe.daltelor.turismo.model.UsefulService
import pe.daltelor.turismo.model.UsefulServiceType

class ApiUsefulServiceClient(
    private val baseUrl: String = System.getProperty("descubregrau.apiBaseUrl") ?: "https://backend.example/api"
) {
    fun fetchPublished(): Result<UsefulServicePayload> = runCatching {
        val connection = (URL("$baseUrl/services?published=true").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 7_000
            readTimeout = 10_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", USER_AGENT)
        }

        try {
            // Reading responseCode performs the request, and a null errorStream falls back to an
            // empty stream so the error message still builds.
            val statusCode = connection.responseCode
            val body = BufferedReader(InputStreamReader(if (statusCode in 200..299) connection.inputStream else connection.errorStream ?: "".byteInputStream()))
                .use { it.readText() }

            if (statusCode !in 200..299) error("API respondió HTTP $statusCode: $body")
            UsefulServicePayload(rawJson = body, items = parse(body))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Non-object elements are skipped silently, but an object missing id, name or district throws
     * and fails the whole parse. Example: A (emergency, priority 1), C (priority 5) and B
     * (priority 5) sort as A, B, C, because isEmergency outranks priority and equal priorities
     * fall back to name.
     */
    fun parse(rawJson: String): List<UsefulService> {
        val array = JSONArray(rawJson)
        return buildList {
            repeat(array.length()) { index ->
                array.optJSONObject(index)?.let { add(it.toUsefulService()) }
            }
        }.sortedWith(compareByDescending<UsefulService> { it.isEmergency }.thenByDescending { it.priority }.thenBy { it.name })
    }

    private fun JSONObject.toUsefulService(): UsefulService {
        return UsefulService(
            id = getString("id"),
            name = getString("name"),
            type = when (optString("type").uppercase()) {
                "TRANSPORT" -> UsefulServiceType.TRANSPORT
                "POLICE" -> UsefulServiceType.POLICE
                "MARKET" -> UsefulServiceType.MARKET
                "PHARMACY" -> UsefulServiceType.PHARMACY
                "HEALTH" -> UsefulServiceType.HEALTH
                "EMERGENCY" -> UsefulServiceType.EMERGENCY
                "MUNICIPALITY" -> UsefulServiceType.MUNICIPALITY
                "TOURISM" -> UsefulServiceType.TOURISM
                "FUEL" -> UsefulServiceType.FUEL
                else -> UsefulServiceType.OTHER
            },
            district = getString("district"),
            description = getNullableString("description"),
            address = getNullableString("address"),
            phone = getNullableString("phone"),
            whatsapp = getNullableString("whatsapp"),
            openingHours = getNullableString("openingHours"),
            is24Hours = optBoolean("is24Hours", false),
            isEmergency = optBoolean("isEmergency", false),
            latitude = getNullableDouble("latitude"),
            longitude = getNullableDouble("longitude"),
            mapQuery = getNullableString("mapQuery"),
            notes = getNullableString("notes"),
            priority = optInt("priority", 0)
        )
    }

    /**
     * Trims before the blank check, so returned strings carry no surrounding whitespace.
     */
    private fun JSONObject.getNullableString(key: String): String? = if (!has(key) || isNull(key)) null else optString(key).trim().takeIf { it.isNotBlank() }

    /**
     * NaN from optDouble, produced by a non-numeric value, becomes null.
     */
    private fun JSONObject.getNullableDouble(key: String): Double? = if (!has(key) || isNull(key)) null else optDouble(key).takeUnless { it.isNaN() }

    private companion object {
        const val USER_AGENT = "DescubreGrau-Android/2.5.5.2"
    }
}
