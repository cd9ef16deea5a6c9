/*
 * Shows a route's cover photo, decoding it on an IO thread and storing it in RoutePhotoCache.
 * Painted artwork shows instead while the photo loads, when the route has no photo, or when the
 * download yields nothing. Because the cache is shared, a photo decoded once appears at once on
 * later compositions.
 */
package pe.daltelor.turismo.ui.components

import android.graphics.Bitmap
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pe.daltelor.turismo.model.TourismRoute
import pe.daltelor.turismo.model.VisualStyle

@Composable
fun RouteMediaImage(
    route: TourismRoute,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop
) {
    // A route whose stops have no photo shows the painted landscape and loads nothing.
    val photo = route.coverPhoto ?: run {
        ScenicArtwork(VisualStyle.HIGHLANDS, modifier = modifier)
        return
    }

    // Seeded from the cache so a photo already decoded shows at once; keyed on the URL.
    val bitmap by produceState<Bitmap?>(
        initialValue = RoutePhotoCache.get(photo.url),
        key1 = photo.url
    ) {
        // Checked again inside the producer because the cache may have been filled after the
        // initial value was read.
        value = RoutePhotoCache.get(photo.url)
        if (value != null) return@produceState
        // Only a successful decode is cached; a null result leaves the cache untouched, so a later
        // composition with this URL tries again.
        value = withContext(Dispatchers.IO) {
            downloadBitmap(photo.url)?.also { decoded -> RoutePhotoCache.put(photo.url, decoded) }
        }
    }

    // Fades over 350 ms from the artwork to the photo once the bitmap arrives.
    Crossfade(
        targetState = bitmap,
        animationSpec = tween(350),
        label = "route_photo"
    ) { loaded ->
        if (loaded != null) {
            Image(
                bitmap = loaded.asImageBitmap(),
                contentDescription = photo.caption,
                modifier = modifier,
                contentScale = contentScale
            )
        } else {
            ScenicArtwork(VisualStyle.HIGHLANDS, modifier = modifier)
        }
    }
}
