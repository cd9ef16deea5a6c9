/*
 * Shows one of an event's photos, taken from a shared bitmap memory cache or downloaded over HTTP,
 * with a gradient tile as the fallback. EventMediaImage picks the photo by index and seeds its
 * state from EventBitmapCache. Only on a cache miss does it download and decode the photo on the
 * IO dispatcher, storing the result back in the cache. It then crossfades from the fallback to the
 * image. A missing photo, a network error, a non-2xx status or an undecodable body all leave the
 * fallback showing.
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
import androidx.compose.material.icons.filled.Event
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
import java.net.HttpURLConnection
import java.net.URL
import pe.daltelor.turismo.model.TourismEvent
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauTerracotta

@Composable
fun EventMediaImage(
    item: TourismEvent,
    modifier: Modifier = Modifier,
    photoIndex: Int = 0,
    contentScale: ContentScale = ContentScale.Crop
) {
    // getOrNull gives null for a negative or too-large index, so photoIndex 3 with two photos
    // draws only the fallback and returns before any state is created.
    val photo = item.photos.getOrNull(photoIndex) ?: run {
        EventFallback(modifier)
        return
    }

    // Reading the cache during composition puts a cached photo on screen in the first frame
    // instead of after the coroutine starts.
    val memoryCached = EventBitmapCache.get(photo.url)
    // Keyed on the URL, so the producer restarts whenever a different photo is shown.
    val bitmap by produceState<Bitmap?>(
        initialValue = memoryCached,
        key1 = photo.url
    ) {
        // The last photo's bitmap gives way to this one's; a memory-cache hit makes no request.
        value = memoryCached
        if (value != null) return@produceState
        value = withContext(Dispatchers.IO) {
            // runCatching turns malformed URLs, timeouts and IO exceptions into null.
            runCatching {
                val connection = (URL(photo.url).openConnection() as HttpURLConnection).apply {
                    // Values are in milliseconds: 8 s to connect, 12 s per read.
                    connectTimeout = 8000
                    readTimeout = 12000
                    instanceFollowRedirects = true
                    setRequestProperty("User-Agent", "DescubreGrau/2.5.3.2 Android")
                }
                try {
                    connection.connect()
                    // Returning from withContext makes the whole block yield null, and the finally
                    // block still disconnects.
                    if (connection.responseCode !in 200..299) return@withContext null
                    // decodeStream yields null for data it cannot decode, so only bitmaps that
                    // decoded are cached.
                    connection.inputStream.use { stream ->
                        BitmapFactory.decodeStream(stream)?.also { decoded ->
                            EventBitmapCache.put(photo.url, decoded)
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            }.getOrNull()
        }
    }

    // Animates for 350 ms between the null state and the loaded bitmap.
    Crossfade(
        targetState = bitmap,
        animationSpec = tween(350),
        label = "event_photo"
    ) { loaded ->
        if (loaded != null) {
            Image(
                bitmap = loaded.asImageBitmap(),
                contentDescription = photo.caption,
                modifier = modifier,
                contentScale = contentScale
            )
        } else {
            EventFallback(modifier)
        }
    }
}

@Composable
private fun EventFallback(modifier: Modifier = Modifier) {
    // White icon at 22% of the box size over a three-colour theme gradient.
    Box(
        modifier = modifier.background(
            Brush.linearGradient(listOf(GrauGreen, GrauTerracotta, GrauGold))
        ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Default.Event,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(0.22f),
            tint = Color.White.copy(alpha = 0.92f)
        )
    }
}
