/*
 * Shows a tourist site's photos, loaded over HTTP, with a drawn artwork standing in for any photo
 * that is missing, still loading or failed. Downloads run on the IO dispatcher, and decoded
 * bitmaps go into PhotoMemoryCache, keyed by URL. Later views of the same URL then get the bitmap
 * at once and skip the network. SiteMediaImage renders one photo. The gallery row and the
 * full-screen pager both reuse it, and they share photo indices, so a tapped thumbnail opens the
 * viewer on that same photo.
 */
package pe.daltelor.turismo.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist

/**
 * Estado de carga asíncrona. Primero consulta la caché en memoria; si no hay
 * imagen, la carga en segundo plano. Con `produceState` la carga ocurre por
 * composición y se cancela sola si el composable sale de la composición.
 */
@Composable
private fun remoteBitmap(url: String): Bitmap? {
    val cached = PhotoMemoryCache.get(url)
    // The load coroutine is keyed on url and is cancelled when this leaves composition. Each start
    // replaces the last url's bitmap with this url's cached one, and the load runs only while that
    // is null, so a cache hit never touches the IO dispatcher.
    val bitmap by produceState(initialValue = cached, url) {
        value = cached
        if (value == null) value = withContext(Dispatchers.IO) { loadBitmap(url) }
    }
    // The result is null until the download finishes and stays null if it fails. A failed URL is
    // not cached, so the download is tried again whenever this re-enters composition for that URL.
    return bitmap
}

/**
 * Blocking download, run on the IO dispatcher by remoteBitmap. Only decoded bitmaps are kept in
 * PhotoMemoryCache.
 */
private fun loadBitmap(url: String): Bitmap? =
    downloadBitmap(url)?.also { decoded -> PhotoMemoryCache.put(url, decoded) }

/**
 * Blocking HTTP download of one photo. Any failure (bad URL, timeout, I/O or decode error) or a
 * non-2xx status gives null.
 */
internal fun downloadBitmap(url: String): Bitmap? = runCatching {
    // A URL whose connection is not an HttpURLConnection fails this cast, and the resulting
    // exception is caught by runCatching, which turns it into null.
    val connection = (URL(url).openConnection() as HttpURLConnection).apply {
        // Both timeouts are in milliseconds. A stalled connect is abandoned after 8 s and a
        // stalled read after 12 s, and either one throws, which yields null.
        connectTimeout = 8000
        readTimeout = 12000
        instanceFollowRedirects = true
        setRequestProperty("User-Agent", "DescubreGrau/2.5.3.2 Android")
    }
    try {
        connection.connect()
        // This returns null from the runCatching block only; the finally block below still runs,
        // so the connection is released on this path too.
        if (connection.responseCode !in 200..299) return@runCatching null
        // decodeStream gives null for data it cannot decode, and loadBitmap then stores nothing in
        // the cache.
        connection.inputStream.use { stream -> BitmapFactory.decodeStream(stream) }
    } finally {
        // The connection is disconnected on success, on a bad status and on an exception alike.
        connection.disconnect()
    }
}.getOrNull()

/**
 * Renders photo photoIndex of the site, or ScenicArtwork with the caller's modifier when that
 * index has no photo, for example index 3 on a site with two photos.
 */
@Composable
fun SiteMediaImage(
    site: TouristSite,
    modifier: Modifier = Modifier,
    photoIndex: Int = 0,
    contentScale: ContentScale = ContentScale.Crop,
    onClick: (() -> Unit)? = null
) {
    val photo = site.photos.getOrNull(photoIndex)
    if (photo == null) {
        ScenicArtwork(site.visualStyle, modifier = modifier)
        return
    }
    // The early return above keeps remoteBitmap from running when the index has no photo, so
    // nothing is downloaded in that case.
    val bitmap = remoteBitmap(photo.url)
    val clickableModifier = if (onClick == null) modifier else modifier.clickable(onClick = onClick)
    Box(modifier = clickableModifier, contentAlignment = Alignment.TopStart) {
        // Crossfade animates only when the bitmap changes between compositions. A cache hit is
        // already non-null on the first frame and shows without fading, while a download fades
        // over 450 ms from the artwork to the photo.
        Crossfade(targetState = bitmap, animationSpec = tween(450), label = "photo_crossfade") { loaded ->
            if (loaded != null) {
                Image(
                    bitmap = loaded.asImageBitmap(),
                    contentDescription = photo.caption,
                    contentScale = contentScale,
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // The artwork fills the box while the photo loads and stays there if the download
                // fails.
                ScenicArtwork(site.visualStyle, modifier = Modifier.fillMaxSize())
            }
        }
    }
}

/**
 * Emits nothing at all, header included, when the site has no photos.
 */
@Composable
fun SitePhotoGallery(site: TouristSite, onOpenPhoto: (Int) -> Unit, modifier: Modifier = Modifier) {
    if (site.photos.isEmpty()) return
    Column(modifier = modifier) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Galería", style = MaterialTheme.typography.titleLarge, color = GrauInk, fontWeight = FontWeight.ExtraBold)
                Text("Toca una imagen para verla a pantalla completa", style = MaterialTheme.typography.bodySmall, color = GrauMist)
            }
            Surface(shape = RoundedCornerShape(100.dp), color = Color.White) {
                Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.PhotoLibrary, null, modifier = Modifier.size(16.dp), tint = GrauGreen)
                    Spacer(Modifier.width(5.dp))
                    // The badge shows the total photo count, not the number of photos loaded so
                    // far.
                    Text("${site.photos.size}", style = MaterialTheme.typography.labelMedium, color = GrauGreen, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(13.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The index passed to onOpenPhoto is the same one used as photoIndex below, so the
            // viewer opens on the thumbnail that was tapped.
            itemsIndexed(site.photos) { index, photo ->
                Box(
                    modifier = Modifier
                        .size(width = 172.dp, height = 126.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .border(1.dp, Color.White.copy(alpha = 0.16f), RoundedCornerShape(22.dp))
                        .clickable { onOpenPhoto(index) }
                ) {
                    // No onClick is passed here, because the enclosing Box already handles the
                    // tap.
                    SiteMediaImage(site = site, modifier = Modifier.fillMaxSize(), photoIndex = index)
                    // The gradient runs from transparent at the top to 58% black at the bottom,
                    // behind the white caption drawn next.
                    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.58f)))))
                    Text(
                        text = photo.caption,
                        modifier = Modifier.align(Alignment.BottomStart).padding(10.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 2,
                        fontWeight = FontWeight.Bold
                    )
                    // Only photos flagged isReference get the corner badge.
                    if (photo.isReference) {
                        Text(
                            text = "REF.",
                            modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
                            color = GrauGold,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
            }
        }
        // The footnote appears once under the row, however many photos are flagged.
        if (site.photos.any { it.isReference }) {
            Spacer(Modifier.height(8.dp))
            Text(
                "Algunas imágenes son referenciales y están identificadas como tales.",
                style = MaterialTheme.typography.bodySmall,
                color = GrauMist
            )
        }
    }
}

/**
 * Shows the site's photos full-screen in a swipeable pager, starting at startIndex; it shows
 * nothing when the site has no photos.
 */
@Composable
fun PhotoViewerDialog(site: TouristSite, startIndex: Int, onDismiss: () -> Unit) {
    if (site.photos.isEmpty()) return
    // Out-of-range starts are clamped before they reach the pager. With 5 photos, a startIndex of
    // 9 becomes 4 and -1 becomes 0.
    val safeStart = startIndex.coerceIn(site.photos.indices)
    val pagerState = rememberPagerState(initialPage = safeStart, pageCount = { site.photos.size })
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0C1512))) {
            // Each page uses ContentScale.Fit, so the whole photo is visible rather than cropped
            // as in the gallery thumbnails.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                SiteMediaImage(
                    site = site,
                    modifier = Modifier.fillMaxSize(),
                    photoIndex = page,
                    contentScale = ContentScale.Fit
                )
            }
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(16.dp)
                    .align(Alignment.TopEnd)
                    .size(46.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.42f))
            ) {
                Icon(Icons.Default.Close, "Cerrar", tint = Color.White)
            }
            // currentPage stays within the photo indices, because pageCount is the list size, so
            // this lookup does not go out of bounds. Reading it here makes the caption panel
            // recompose as the user swipes.
            val current = site.photos[pagerState.currentPage]
            Surface(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(), color = Color.Black.copy(alpha = 0.66f)) {
                Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 18.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The counter is one-based: page 0 of 3 shows as "1/3".
                        Text("${pagerState.currentPage + 1}/${site.photos.size}", color = GrauGold, fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelMedium)
                        // The "Referencial" chip follows the photo currently shown, not the photo
                        // the viewer opened on.
                        if (current.isReference) {
                            Spacer(Modifier.width(8.dp))
                            Surface(shape = RoundedCornerShape(100.dp), color = GrauGold.copy(alpha = 0.18f)) {
                                Text("Referencial", modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = GrauGold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    Spacer(Modifier.height(5.dp))
                    Text(current.caption, color = GrauCream, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(3.dp))
                    Text("Fuente visual: ${current.credit}", color = Color.White.copy(alpha = 0.68f), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
