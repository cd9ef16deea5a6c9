package pe.daltelor.turismo.ui.components

import android.graphics.Bitmap
import android.util.LruCache

/**
 * sizeOf is not overridden, so the limit of 12 counts bitmaps, whatever their byte size.
 */
internal object EventBitmapCache {
    // Keeps up to 12 decoded event images keyed by their URL.
    private val cache = LruCache<String, Bitmap>(12)

    fun get(url: String): Bitmap? = cache.get(url)
    fun put(url: String, bitmap: Bitmap) {
        cache.put(url, bitmap)
    }
}
