/*
 * Holds up to 72 decoded map tiles in one synchronized map, so tiles loaded once can be reused by
 * later tile loads.
 */
package pe.daltelor.turismo.ui.components

import androidx.compose.ui.graphics.ImageBitmap
import java.util.Collections
import java.util.LinkedHashMap

internal object OsmTileMemoryCache {
    private const val MAX_ENTRIES = 72

    // Access-ordered map, so the least recently used tile is evicted first
    private val cache = Collections.synchronizedMap(
        object : LinkedHashMap<String, ImageBitmap>(MAX_ENTRIES, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ImageBitmap>?): Boolean {
                // Runs after each insert; when a put brings the size to 73, the eldest entry is
                // removed, leaving 72.
                return size > MAX_ENTRIES
            }
        }
    )

    fun get(key: String): ImageBitmap? = cache[key]

    fun put(key: String, bitmap: ImageBitmap) {
        cache[key] = bitmap
    }
}
