/*
 * Keeps up to ten decoded photo bitmaps keyed by URL, evicting the least recently used when an
 * eleventh arrives.
 */
package pe.daltelor.turismo.ui.components

import android.graphics.Bitmap
import android.util.LruCache

internal object PhotoMemoryCache {
    private val cache = LruCache<String, Bitmap>(10)

    fun get(url: String): Bitmap? = cache.get(url)

    fun put(url: String, bitmap: Bitmap) {
        cache.put(url, bitmap)
    }
}
