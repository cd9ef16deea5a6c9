/*
 * Keeps up to twelve decoded bitmaps keyed by URL, dropping the least recently used entry once
 * full.
 */
package pe.daltelor.turismo.ui.components

import android.graphics.Bitmap
import android.util.LruCache

internal object GastronomyBitmapCache {
    private val cache = LruCache<String, Bitmap>(12)

    fun get(url: String): Bitmap? = cache.get(url)

    fun put(url: String, bitmap: Bitmap) {
        cache.put(url, bitmap)
    }
}
