/*
 * Keeps up to twelve bitmaps keyed by URL; put returns the bitmap it replaced for that URL, or
 * null.
 */
package pe.daltelor.turismo.ui.components

import android.graphics.Bitmap
import android.util.LruCache

internal object RoutePhotoCache {
    private val cache = LruCache<String, Bitmap>(12)

    fun get(url: String): Bitmap? = cache.get(url)

    fun put(url: String, bitmap: Bitmap): Bitmap? = cache.put(url, bitmap)
}
