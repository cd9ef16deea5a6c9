/*
 * Holds up to twelve bitmaps in one process-wide LRU map keyed by URL.
 */
package pe.daltelor.turismo.ui.components

import android.graphics.Bitmap
import android.util.LruCache

internal object AccommodationBitmapCache {
    /**
     * Capacity counts entries because sizeOf is not overridden, so the least recently used entry
     * is evicted first.
     */
    private val cache = LruCache<String, Bitmap>(12)

    fun get(url: String): Bitmap? = cache.get(url)
    fun put(url: String, bitmap: Bitmap) {
        cache.put(url, bitmap)
    }
}
