/*
 * Renders a gastronomy item's photo, downloaded over HTTP and shared through
 * GastronomyBitmapCache, or a gradient with an icon when no bitmap is available.
 * GastronomyMediaImage looks up the cache first and downloads only on a miss, on the IO
 * dispatcher. GastronomyFallback draws both the no-photo case and the loading or failed case, so
 * the caller always gets content sized by the same modifier.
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
import androidx.compose.material.icons.filled.LocalDining
import androidx.compose.material.icons.filled.Restaurant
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
import pe.daltelor.turismo.model.GastronomyItem
import pe.daltelor.turismo.model.GastronomyType
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauTerracotta
import java.net.HttpURLConnection
import java.net.URL

@Composable
fun GastronomyMediaImage(
    item: GastronomyItem,
    modifier: Modifier = Modifier,
    photoIndex: Int = 0,
    contentScale: ContentScale = ContentScale.Crop
) {
    // An index outside photos, such as 2 for a two-photo list, gives null, so the fallback is
    // drawn and no request is made.
    val photo = item.photos.getOrNull(photoIndex)
    if (photo == null) {
        GastronomyFallback(item, modifier)
        return
    }

    // Seeding from the cache lets a cached photo appear on the first frame without showing the
    // fallback, and keying on the URL restarts the producer when the photo changes.
    val bitmap by produceState<Bitmap?>(
        initialValue = GastronomyBitmapCache.get(photo.url),
        key1 = photo.url
    ) {
        // The last photo's bitmap gives way to this one's cached bitmap; a cache hit skips the
        // download entirely.
        value = GastronomyBitmapCache.get(photo.url)
        if (value == null) {
            value = withContext(Dispatchers.IO) {
                runCatching {
                    val connection = URL(photo.url).openConnection() as HttpURLConnection
                    // Timeouts are in milliseconds (8 s to connect, 12 s between reads); a timeout
                    // throws, runCatching catches it, and the result becomes null.
                    connection.connectTimeout = 8000
                    connection.readTimeout = 12000
                    connection.instanceFollowRedirects = true
                    connection.setRequestProperty("User-Agent", "DescubreGrau/2.5.1.2 Android")
                    try {
                        connection.connect()
                        // A non-2xx status yields null without reading the body, so the fallback
                        // stays on screen.
                        if (connection.responseCode !in 200..299) return@runCatching null
                        connection.inputStream.use { stream ->
                            BitmapFactory.decodeStream(stream)?.also {
                                // Only bitmaps that decode are cached; decodeStream returns null
                                // for unreadable data, so a failed photo is fetched again the next
                                // time the producer runs.
                                GastronomyBitmapCache.put(photo.url, it)
                            }
                        }
                    } finally {
                        // Runs on success, early return and exceptions alike, so every path
                        // releases the connection.
                        connection.disconnect()
                    }
                }.getOrNull()
            }
        }
    }

    // Animates over 350 ms between the fallback (null) and the photo once the download finishes.
    Crossfade(
        targetState = bitmap,
        animationSpec = tween(350),
        label = "gastronomy_photo"
    ) { loaded ->
        if (loaded != null) {
            Image(
                bitmap = loaded.asImageBitmap(),
                contentDescription = photo.caption,
                modifier = modifier,
                contentScale = contentScale
            )
        } else {
            GastronomyFallback(item, modifier)
        }
    }
}

/**
 * The colors and icon depend only on the item's type, so a missing photo and a failed photo look
 * the same.
 */
@Composable
private fun GastronomyFallback(
    item: GastronomyItem,
    modifier: Modifier = Modifier
) {
    // DISH gets a terracotta-to-gold gradient; every other type gets the green one.
    val colors = if (item.type == GastronomyType.DISH) {
        listOf(GrauTerracotta, GrauGold)
    } else {
        listOf(GrauGreen, Color(0xFF4F7A65))
    }
    Box(
        modifier = modifier.background(Brush.linearGradient(colors)),
        contentAlignment = Alignment.Center
    ) {
        // The icon is decorative, so it has no content description, and it fills 22% of the box.
        Icon(
            imageVector = if (item.type == GastronomyType.DISH) {
                Icons.Default.LocalDining
            } else {
                Icons.Default.Restaurant
            },
            contentDescription = null,
            modifier = Modifier.fillMaxSize(0.22f),
            tint = Color.White.copy(alpha = 0.92f)
        )
    }
}
