/*
 * Stand-in for the servers the app calls and that can't be had here: the content API (attractions,
 * services, events, routes, gastronomy, accommodations) and the OpenStreetMap tile server. It serves
 * them on 127.0.0.1 from the JSON files in stubs/data, with the API's query filters applied for real,
 * plain one-colour map tiles and plain one-colour photo placeholders. Point the app at it with the
 * system properties descubregrau.apiBaseUrl and descubregrau.tileBaseUrl (see start()).
 */
package pe.daltelor.turismo.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.time.OffsetDateTime
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import org.json.JSONArray
import org.json.JSONObject

class StandInServer(private val dataDir: File = File("stubs/data")) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Every data file's `{base}` stands for this origin, so photo URLs point back here. */
    val origin: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    /** Starts serving and points the app's two settings at this server. */
    fun start(): StandInServer = apply {
        server.start()
        System.setProperty("descubregrau.apiBaseUrl", origin)
        System.setProperty("descubregrau.tileBaseUrl", "$origin/tiles")
    }

    fun stop() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val segments = path.split('/')
        when {
            segments.size == 1 && segments[0] in SECTIONS ->
                send(exchange, 200, "application/json", section(segments[0], query).toString().toByteArray())
            segments.size == 4 && segments[0] == "tiles" && segments.drop(1).all { it.removeSuffix(".png").toIntOrNull() != null } ->
                send(exchange, 200, "image/png", solidPng(256, 256, TILE_COLOR))
            segments.size == 2 && segments[0] == "photos" && segments[1].endsWith(".png") ->
                send(exchange, 200, "image/png", solidPng(480, 320, photoColor(segments[1])))
            else -> send(exchange, 404, "application/json", """{"error":"not found: /$path"}""".toByteArray())
        }
    }

    /** The section's items, less unpublished ones for published=true and past events for upcoming=true. */
    private fun section(name: String, query: Map<String, String>): JSONArray {
        val all = JSONArray(File(dataDir, "$name.json").readText().replace("{base}", origin))
        val now = OffsetDateTime.now()
        return JSONArray().apply {
            for (index in 0 until all.length()) {
                val item = all.getJSONObject(index)
                if (query["published"] == "true" && !item.optBoolean("published", true)) continue
                if (query["upcoming"] == "true" && item.endsBefore(now)) continue
                put(item)
            }
        }
    }

    private fun JSONObject.endsBefore(now: OffsetDateTime): Boolean {
        val end = optString("endAt").ifBlank { optString("startAt") }.ifBlank { return false }
        return OffsetDateTime.parse(end).isBefore(now)
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun photoColor(name: String): Int = PHOTO_COLORS[Math.floorMod(name.hashCode(), PHOTO_COLORS.size)]

    /** A width × height PNG of one RGB colour. */
    private fun solidPng(width: Int, height: Int, rgb: Int): ByteArray {
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { out ->
            val row = ByteArray(1 + width * 3)
            for (x in 0 until width) {
                row[1 + x * 3] = (rgb shr 16).toByte()
                row[2 + x * 3] = (rgb shr 8).toByte()
                row[3 + x * 3] = rgb.toByte()
            }
            repeat(height) { out.write(row) }
        }
        val png = ByteArrayOutputStream()
        val data = DataOutputStream(png)
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            data.writeInt(body.size)
            val bytes = type.toByteArray() + body
            data.write(bytes)
            data.writeInt(CRC32().apply { update(bytes) }.value.toInt())
        }
        val header = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        chunk("IHDR", header.toByteArray())
        chunk("IDAT", pixels.toByteArray())
        chunk("IEND", ByteArray(0))
        return png.toByteArray()
    }

    private companion object {
        val SECTIONS = setOf("attractions", "services", "events", "routes", "gastronomy", "accommodations")
        const val TILE_COLOR = 0xDDE8D4
        val PHOTO_COLORS = intArrayOf(0x4F7F6A, 0x8A6D3B, 0x3E6E8E, 0x9C4F3A, 0x6B5B8C)
    }
}
