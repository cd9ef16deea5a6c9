/*
 * Shows one accommodation photo: it takes the bitmap from a shared cache or downloads it over HTTP
 * on the IO dispatcher, caching each decoded result. Until a bitmap exists, or when there is no
 * photo or loading fails, a gradient placeholder with a hotel icon is drawn instead. Changes
 * between placeholder and image are crossfaded.
 */
package pe.daltelor.turismo.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pe.daltelor.turismo.model.Accommodation
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauSky
import java.net.HttpURLConnection
import java.net.URL

@Composable
fun AccommodationMediaImage(
    item: Accommodation,
    modifier: Modifier = Modifier,
    photoIndex: Int = 0,
    contentScale: ContentScale = ContentScale.Crop
) {
    // getOrNull keeps an out-of-range index from throwing; for example, index 3 with two photos,
    // or any negative index, gives null and the placeholder is drawn.
    val photo = item.photos.getOrNull(photoIndex)
    if (photo == null) { AccommodationFallback(modifier = modifier); return }

    // chequear cache primero
    val cached = AccommodationBitmapCache.get(photo.url)

    // Keying on photo.url restarts the producer when the URL changes. Seeding with the cached
    // bitmap lets a cache hit draw at once, with no placeholder frame.
    val bitmap by produceState<Bitmap?>(initialValue = cached, photo.url) {
        // The last photo's bitmap gives way to this one's; a cache hit skips the download entirely.
        value = cached
        if (value != null) return@produceState
        value = withContext(Dispatchers.IO) {
            // Any exception, such as a timeout, a bad URL or an I/O error, becomes null through
            // getOrNull, so the placeholder stays.
            runCatching {
                val connection = (URL(photo.url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 8_000
                    readTimeout = 12_000
                    instanceFollowRedirects = true
                    setRequestProperty("User-Agent", "DescubreGrau/2.5.2.2 Android")
                }
                try {
                    connection.connect()
                    // A status outside 2xx, for example 404, gives null without reading the body;
                    // the finally block still disconnects.
                    if (connection.responseCode !in 200..299) return@withContext null
                    // Only a bitmap that decodes is cached; if decodeStream returns null, nothing
                    // is stored and the placeholder remains.
                    connection.inputStream.use { stream ->
                        BitmapFactory.decodeStream(stream)?.also { bmp ->
                            AccommodationBitmapCache.put(photo.url, bmp)
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            }.getOrNull()
        }
    }

    // When bitmap goes from null to an image, the placeholder fades into the photo over 350 ms.
    Crossfade(
        targetState = bitmap,
        animationSpec = tween(durationMillis = 350),
        label = "accommodation_photo"
    ) { bmp ->
        if (bmp == null) AccommodationFallback(modifier = modifier)
        else Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = photo.caption,
            modifier = modifier,
            contentScale = contentScale
        )
    }
}

@Composable
private fun AccommodationFallback(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.background(
            Brush.linearGradient(colors = listOf(GrauGreen, GrauSky, GrauGold))
        ),
        contentAlignment = Alignment.Center
    ) {
        // The icon fills 22% of the box's width and height, centred.
        Icon(
            imageVector = Icons.Default.Hotel,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(0.22f),
            tint = Color.White.copy(alpha = 0.92f)
        )
    }
}
