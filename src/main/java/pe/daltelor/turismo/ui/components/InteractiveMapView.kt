/*
 * Draws a pannable, zoomable map in Compose from OpenStreetMap raster tiles, with pins for the
 * tourist sites, an optional user position and radius circle, a label for the selected site, and
 * zoom buttons. The view is held as a center latitude and longitude plus an integer zoom. Each
 * recomposition converts that center to Web Mercator world pixels, works out the grid of visible
 * tiles, and places the pins and the user dot by subtracting the world pixel at the viewport's
 * top-left corner. An effect keyed on the visible tiles downloads missing tiles on the IO
 * dispatcher into shared state maps, so the Canvas redraws as each tile arrives. Gestures, the
 * buttons and two effects all write the same center and zoom state.
 */
package pe.daltelor.turismo.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pe.daltelor.turismo.model.GeoPoint
import pe.daltelor.turismo.model.TouristSite

/**
 * Edge length of a tile in pixels. The world width at zoom z is TILE_SIZE * 2^z, which is 256 at
 * zoom 0 and 262144 at zoom 10.
 */
private const val TILE_SIZE = 256.0
/**
 * These bounds limit pinch and button zoom. The effects that fit the sites or a radius assign zoom
 * directly, but their values (8 to 13) already lie inside these bounds.
 */
private const val MIN_ZOOM = 7
private const val MAX_ZOOM = 17

/** Position in Web Mercator world pixels at one zoom level. */
private data class WorldPoint(val x: Double, val y: Double)

/**
 * The caller owns the selection: it is shown only through selectedId and reported only through
 * onSelectSite.
 */
@Composable
fun InteractiveMapView(
    sites: List<TouristSite>,
    selectedId: String?,
    userLocation: GeoPoint?,
    radiusKm: Int?,
    modifier: Modifier = Modifier,
    onSelectSite: (String) -> Unit,
) {
    /**
     * The key is built only from ids and coordinates. A new list with the same positions does not
     * refit the view, while a change to any coordinate does.
     */
    val sitesSignature = remember(sites) { sites.joinToString("|") { "${it.id}:${it.latitude}:${it.longitude}" } }
    val initialMapCenter = remember(sitesSignature) { centerForSites(sites) }
    /**
     * These remember calls have no keys, so they take the initial fit only on first composition.
     * Later refits come from the effect keyed on sitesSignature.
     */
    var mapCenterLatitude by remember { mutableDoubleStateOf(initialMapCenter.first) }
    var mapCenterLongitude by remember { mutableDoubleStateOf(initialMapCenter.second) }
    var zoom by remember { mutableIntStateOf(zoomForSites(sites)) }
    /**
     * Holds the product of the pinch scale factors since the last integer zoom step.
     */
    var gestureZoomAccumulator by remember { mutableFloatStateOf(1f) }
    /**
     * Both start at 1 rather than 0 until onSizeChanged reports the real size, and max(1, …) keeps
     * them positive afterwards.
     */
    var mapWidth by remember { mutableIntStateOf(1) }
    var mapHeight by remember { mutableIntStateOf(1) }
    /**
     * The retry button increments this. It is part of the tile keys below, so the download effect
     * restarts even when the set of visible tiles is unchanged.
     */
    var tileRetryGeneration by remember { mutableIntStateOf(0) }
    /**
     * Both maps are snapshot state indexed by tile key, so writes from the download coroutines
     * trigger recomposition. triedTiles becomes true once an attempt has finished, whether it
     * succeeded or failed.
     */
    val tileCache = remember { mutableStateMapOf<String, ImageBitmap>() }
    val triedTiles = remember { mutableStateMapOf<String, Boolean>() }
    val density = LocalDensity.current

    /**
     * Refits center and zoom each time the sites' ids or coordinates change. It also runs on first
     * launch and reassigns the same values.
     */
    LaunchedEffect(sitesSignature) {
        val fittedCenter = centerForSites(sites)
        mapCenterLatitude = fittedCenter.first
        mapCenterLongitude = fittedCenter.second
        zoom = zoomForSites(sites)
    }

    // Cuando se aplica un filtro con ubicación, el mapa se centra en el lugar
    // elegido y con el zoom correspondiente al radio.
    LaunchedEffect(userLocation?.latitude, userLocation?.longitude, radiusKm) {
        // The map recenters only when both values are present; clearing either one leaves the view
        // where it is. For example, radiusKm = 7 fails the first branch (≤ 5) and matches ≤ 10,
        // giving zoom 11.
        if (userLocation != null && radiusKm != null) {
            mapCenterLatitude = userLocation.latitude
            mapCenterLongitude = userLocation.longitude
            zoom = when {
                radiusKm <= 5 -> 12
                radiusKm <= 10 -> 11
                radiusKm <= 25 -> 10
                else -> 9
            }
        }
    }

    /**
     * The center in world pixels, recomputed only when latitude, longitude or zoom change.
     */
    val centerWorld = remember(mapCenterLatitude, mapCenterLongitude, zoom) {
        latLonToWorld(mapCenterLatitude, mapCenterLongitude, zoom)
    }
    val tiles = remember(centerWorld, zoom, mapWidth, mapHeight, tileRetryGeneration) {
        calculateVisibleTiles(centerWorld, zoom, mapWidth, mapHeight)
    }
    /**
     * The generation suffix makes a retry produce a key that differs from the previous run, even
     * when the tile keys are the same.
     */
    val tileSignature = remember(tiles, tileRetryGeneration) {
        tiles.joinToString("|") { it.key } + ":" + tileRetryGeneration
    }

    /**
     * Because the effect is keyed on the signature, moving into a new tile set cancels this effect
     * together with its child downloads. coroutineScope keeps the effect alive until every
     * launched download finishes.
     */
    LaunchedEffect(tileSignature) {
        coroutineScope {
            tiles.forEach { tile ->
                if (tileCache[tile.key] == null && triedTiles[tile.key] != true) {
                    // The tile is marked once its download ends, so a download cancelled by a new
                    // tile set is made again. A failed tile stays marked and is requested again
                    // only after Reintentar clears the mark.
                    launch {
                        val bitmap = downloadOsmTile(tile.z, tile.x, tile.y)
                        // Only successful bitmaps are cached, but the attempt is recorded either
                        // way. The loading overlay's attempted count reads that record.
                        if (bitmap != null) tileCache[tile.key] = bitmap
                        triedTiles[tile.key] = true
                    }
                }
            }
        }
    }

    /**
     * The viewport's top-left corner in world pixels; subtracting it from any world point gives
     * that point's screen offset. It uses the same formula as calculateVisibleTiles, so tiles and
     * pins line up.
     */
    val topLeftWorldX = centerWorld.x - mapWidth / 2.0
    val topLeftWorldY = centerWorld.y - mapHeight / 2.0

    /**
     * Sites lacking either coordinate get no pin. A pin is kept if it lies up to 60 px beyond an
     * edge, so pins that are partly off-screen still draw: x = -40 is kept, x = -70 is dropped.
     * The resulting list also drives tap hit-testing and the label.
     */
    val pinScreenPositions = remember(sites, topLeftWorldX, topLeftWorldY, zoom, mapWidth, mapHeight) {
        sites.mapNotNull { site ->
            val lat = site.latitude
            val lon = site.longitude
            if (lat == null || lon == null) return@mapNotNull null
            val worldPoint = latLonToWorld(lat, lon, zoom)
            val x = (worldPoint.x - topLeftWorldX).toFloat()
            val y = (worldPoint.y - topLeftWorldY).toFloat()
            if (x in -60f..mapWidth + 60f && y in -60f..mapHeight + 60f) site to Offset(x, y) else null
        }
    }

    Box(
        modifier = modifier
            .background(Color(0xFFE7E9E1))
            .onSizeChanged { size ->
                mapWidth = max(1, size.width)
                mapHeight = max(1, size.height)
            }
            .pointerInput(Unit) {
                // pointerInput(Unit) installs one handler for the view's lifetime. It reads the
                // delegated state properties at each event, so it always sees the current center
                // and zoom.
                detectTransformGestures { _, pan, zoomChange, _ ->
                    val currentWorld = latLonToWorld(mapCenterLatitude, mapCenterLongitude, zoom)
                    // Subtracting pan moves the center opposite to the finger, so the map content
                    // follows the drag. Screen pixels equal world pixels at the current zoom.
                    val movedWorld = WorldPoint(
                        x = currentWorld.x - pan.x,
                        y = currentWorld.y - pan.y,
                    )
                    val movedLatLon = worldToLatLon(movedWorld.x, movedWorld.y, zoom)
                    // Latitude is clamped to ±85 and longitude is wrapped into [-180, 180), so
                    // dragging across the antimeridian keeps going around the world.
                    mapCenterLatitude = movedLatLon.first.coerceIn(-85.0, 85.0)
                    mapCenterLongitude = normalizeLongitude(movedLatLon.second)

                    // Zoom stays an integer because pinch factors multiply until they cross a
                    // threshold. For example, 1.2 then 1.2 gives 1.44 ≥ 1.35, so zoom rises by one
                    // and the product resets; 0.9 then 0.8 gives 0.72 ≤ 0.74, so zoom drops by
                    // one.
                    gestureZoomAccumulator *= zoomChange
                    if (gestureZoomAccumulator >= 1.35f && zoom < MAX_ZOOM) {
                        zoom += 1
                        gestureZoomAccumulator = 1f
                    } else if (gestureZoomAccumulator <= 0.74f && zoom > MIN_ZOOM) {
                        zoom -= 1
                        gestureZoomAccumulator = 1f
                    }
                }
            }
            .pointerInput(pinScreenPositions, selectedId) {
                // The handler restarts when the pins or the selection change, so it tests against
                // current positions. Only the nearest pin can be chosen, and only if it lies
                // within 42 dp of the tap; otherwise the tap does nothing.
                detectTapGestures { tap ->
                    val nearest = pinScreenPositions
                        .minByOrNull { (_, position) -> (position - tap).getDistance() }
                    if (nearest != null && (nearest.second - tap).getDistance() <= 42.dp.toPx()) {
                        onSelectSite(nearest.first.id)
                    }
                }
            },
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawRect(Color(0xFFE7E9E1))

            // A tile without a bitmap is drawn as a flat placeholder square with a 1 px outline.
            tiles.forEach { tile ->
                val bitmap = tileCache[tile.key]
                if (bitmap != null) {
                    // The offset is truncated to whole pixels and the size is enlarged by one
                    // pixel. Adjacent tiles therefore overlap by a pixel, so no seam opens where
                    // toInt drops the fractional part.
                    drawImage(
                        image = bitmap,
                        dstOffset = IntOffset(tile.screenX.toInt(), tile.screenY.toInt()),
                        dstSize = IntSize(TILE_SIZE.toInt() + 1, TILE_SIZE.toInt() + 1),
                    )
                } else {
                    drawRect(
                        color = Color(0xFFDDE1D8),
                        topLeft = Offset(tile.screenX, tile.screenY),
                        size = Size(TILE_SIZE.toFloat(), TILE_SIZE.toFloat()),
                    )
                    drawRect(
                        color = Color(0xFFCED4C8),
                        topLeft = Offset(tile.screenX, tile.screenY),
                        size = Size(TILE_SIZE.toFloat(), TILE_SIZE.toFloat()),
                        style = Stroke(width = 1f),
                    )
                }
            }

            if (userLocation != null) {
                val userWorld = latLonToWorld(userLocation.latitude, userLocation.longitude, zoom)
                val userOffset = Offset((userWorld.x - topLeftWorldX).toFloat(), (userWorld.y - topLeftWorldY).toFloat())

                // Radio real elegido por el usuario. En vez de dibujar un círculo con
                // tamaño fijo en pantalla, se convierte el radio físico a píxeles según
                // la latitud y el zoom actual del mapa.
                if (radiusKm != null) {
                    // This is the Web Mercator ground resolution, scaled by cos(latitude) and
                    // halved at each zoom level. At latitude -14.09 and zoom 12 it is about 151833
                    // / 4096 ≈ 37.07 m per pixel, so a 5 km radius becomes about 135 px.
                    val metersPerPixel = 156_543.03392 * cos(userLocation.latitude * PI / 180.0) / 2.0.pow(zoom)
                    val radiusPx = (radiusKm * 1000.0 / metersPerPixel).toFloat()
                    drawCircle(
                        color = Color(0x221976D2),
                        radius = radiusPx,
                        center = userOffset,
                    )
                    drawCircle(
                        color = Color(0xAA1976D2),
                        radius = radiusPx,
                        center = userOffset,
                        style = Stroke(width = 2.5f),
                    )
                }

                // A 13 px white ring lies under an 8 px fill. The dot is drawn after the radius
                // circle, so it stays on top.
                drawCircle(Color.White, radius = 13f, center = userOffset)
                drawCircle(Color(0xFF1976D2), radius = 8f, center = userOffset)
            }

            // Pins are drawn last, so they sit above the tiles and the user marker. The selected
            // pin is larger and has its own color; the color of every other pin depends on
            // coordinatesExact.
            pinScreenPositions.forEach { (site, position) ->
                val selected = site.id == selectedId
                val pinColor = when {
                    selected -> Color(0xFFE3B84F)
                    site.coordinatesExact -> Color(0xFF1F5B49)
                    else -> Color(0xFF607D72)
                }
                drawCircle(
                    color = Color.White,
                    radius = if (selected) 14f else 11f,
                    center = position,
                )
                drawCircle(
                    color = pinColor,
                    radius = if (selected) 9f else 7f,
                    center = position,
                )
            }
        }

        pinScreenPositions.firstOrNull { it.first.id == selectedId }?.let { (site, position) ->
            val labelX = with(density) { position.x.coerceIn(72f, (mapWidth - 72f).coerceAtLeast(72f)).toDp() }
            // The label is placed 58 px above the pin and never less than 8 px from the top.
            val labelY = with(density) { (position.y - 58f).coerceAtLeast(8f).toDp() }
            Surface(
                modifier = Modifier.align(Alignment.TopStart).padding(start = labelX, top = labelY),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xEE143429),
                shadowElevation = 4.dp,
            ) {
                Text(
                    text = site.name,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        Column(
            modifier = Modifier.align(Alignment.TopEnd).padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Each button changes zoom by one step within MIN_ZOOM..MAX_ZOOM and keeps the center,
            // so the tiles are recomputed around the same point.
            MapControlButton(
                icon = { Text(text = "+", fontWeight = FontWeight.Bold) },
                onClick = { if (zoom < MAX_ZOOM) zoom += 1 },
            )
            Spacer(Modifier.size(6.dp))
            MapControlButton(
                icon = { Text(text = "−", fontWeight = FontWeight.Bold) },
                onClick = { if (zoom > MIN_ZOOM) zoom -= 1 },
            )
        }

        Surface(
            modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
            shape = RoundedCornerShape(6.dp),
            color = Color(0xD9FFFFFF),
        ) {
            Text(
                text = "© OpenStreetMap",
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color(0xFF263238),
                style = MaterialTheme.typography.labelSmall,
            )
        }

        // Both counts cover only the currently visible tiles.
        val loadedCount = tiles.count { tileCache[it.key] != null }
        val attemptedCount = tiles.count { triedTiles.containsKey(it.key) }
        // The overlay appears only while no visible tile has a bitmap. Once any tile loads, the
        // overlay disappears even if other tiles failed.
        if (tiles.isNotEmpty() && loadedCount == 0) {
            Surface(
                modifier = Modifier.align(Alignment.Center),
                shape = RoundedCornerShape(18.dp),
                color = Color(0xEFFFFFFF),
                shadowElevation = 3.dp,
            ) {
                // If some tiles have no finished attempt yet, the overlay reads as loading. Once
                // every tile has been tried and none has loaded, it offers the retry button
                // instead.
                if (attemptedCount < tiles.size) {
                    Text(
                        text = "Cargando mapa…",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                        color = Color(0xFF143429),
                        fontWeight = FontWeight.SemiBold,
                    )
                } else {
                    Row(
                        modifier = Modifier.padding(start = 14.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "No se pudo cargar el mapa",
                            color = Color(0xFF143429),
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.width(4.dp))
                        // The retry clears both marks for the current tiles and increments the
                        // generation. That changes tiles and tileSignature, which restarts the
                        // download effect for every visible tile.
                        Surface(
                            onClick = {
                                tiles.forEach { tile ->
                                    triedTiles.remove(tile.key)
                                    tileCache.remove(tile.key)
                                }
                                tileRetryGeneration += 1
                            },
                            shape = CircleShape,
                            color = Color(0xFF143429),
                        ) {
                            Text(
                                text = "Reintentar",
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                                color = Color.White,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps a 40 dp IconButton in a shadowed circular surface; the whole click handling comes from
 * onClick.
 */
@Composable
private fun MapControlButton(
    icon: @Composable () -> Unit,
    onClick: () -> Unit,
) {
    Surface(
        shape = CircleShape,
        color = Color(0xF7FFFFFF),
        shadowElevation = 3.dp,
    ) {
        IconButton(
            onClick = onClick,
            modifier = Modifier.size(40.dp),
        ) { icon() }
    }
}

/**
 * Returns the plain mean of the latitudes and of the longitudes of sites that have both
 * coordinates; longitudes -72 and -73, for example, give -72.5. If no site has both coordinates,
 * it returns a fixed default center.
 */
private fun centerForSites(sites: List<TouristSite>): Pair<Double, Double> {
    val points = sites.mapNotNull { site -> site.latitude?.let { lat -> site.longitude?.let { lon -> lat to lon } } }
    if (points.isEmpty()) return -14.0900 to -72.6800
    return points.map { it.first }.average() to points.map { it.second }.average()
}

private fun zoomForSites(sites: List<TouristSite>): Int {
    val points = sites.mapNotNull { site -> site.latitude?.let { lat -> site.longitude?.let { lon -> lat to lon } } }
    // With zero or one located site there is no span to measure, so a close zoom of 13 is
    // returned.
    if (points.size <= 1) return 13
    val latSpan = (points.maxOf { it.first } - points.minOf { it.first }).coerceAtLeast(0.001)
    val lonSpan = (points.maxOf { it.second } - points.minOf { it.second }).coerceAtLeast(0.001)
    // The larger of the two spans, each at least 0.001 degrees, chooses the zoom. A span of 0.03
    // fails ≤ 0.020 and matches ≤ 0.050, giving 12; spans above 0.5 give 8.
    val span = max(latSpan, lonSpan)
    return when {
        span <= 0.020 -> 13
        span <= 0.050 -> 12
        span <= 0.120 -> 11
        span <= 0.250 -> 10
        span <= 0.500 -> 9
        else -> 8
    }
}

/**
 * Lists every tile that overlaps the viewport, with its wrapped tile indices and its screen offset
 * relative to the same top-left corner used for the pins.
 */
private fun calculateVisibleTiles(
    centerWorld: WorldPoint,
    zoom: Int,
    mapWidth: Int,
    mapHeight: Int,
): List<VisibleTile> {
    val tileCount = 1 shl zoom
    val topLeftX = centerWorld.x - mapWidth / 2.0
    val topLeftY = centerWorld.y - mapHeight / 2.0
    // One extra column is added on each side. For example, at zoom 10 with a 1080 px width and
    // center x 78148, topLeftX = 77608, giving columns 302 through 308.
    val firstX = floor(topLeftX / TILE_SIZE).toInt() - 1
    val lastX = floor((topLeftX + mapWidth) / TILE_SIZE).toInt() + 1
    // Rows are clamped to 0..tileCount-1 because the map does not repeat vertically. Columns are
    // left unclamped and wrapped below.
    val firstY = max(0, floor(topLeftY / TILE_SIZE).toInt() - 1)
    val lastY = min(tileCount - 1, floor((topLeftY + mapHeight) / TILE_SIZE).toInt() + 1)
    val result = mutableListOf<VisibleTile>()
    for (tileX in firstX..lastX) {
        // The double modulo wraps negative indices. For tileX = -1 at zoom 7 (tileCount 128), it
        // gives ((-1 % 128) + 128) % 128 = 127.
        val wrappedX = ((tileX % tileCount) + tileCount) % tileCount
        for (tileY in firstY..lastY) {
            result += VisibleTile(
                z = zoom,
                x = wrappedX,
                rawX = tileX,
                y = tileY,
                screenX = (tileX * TILE_SIZE - topLeftX).toFloat(),
                screenY = (tileY * TILE_SIZE - topLeftY).toFloat(),
            )
        }
    }
    return result
}

private fun latLonToWorld(lat: Double, lon: Double, zoom: Int): WorldPoint {
    // Longitude maps linearly onto x. Longitude -72.68 at zoom 10 gives (107.32 / 360) * 262144 ≈
    // 78148.
    val scale = TILE_SIZE * 2.0.pow(zoom)
    // The latitude is clamped to the Mercator limit where the projected square ends. At ±90 the
    // logarithm below would diverge.
    val clampedLat = lat.coerceIn(-85.05112878, 85.05112878)
    val x = ((normalizeLongitude(lon) + 180.0) / 360.0) * scale
    val sinLat = sin(PI * clampedLat / 180.0)
    // At the equator sinLat = 0 and ln(1) = 0, so y = scale / 2. Northern latitudes produce
    // smaller y.
    val y = (0.5 - ln((1.0 + sinLat) / (1.0 - sinLat)) / (4.0 * PI)) * scale
    return WorldPoint(x, y)
}

private fun worldToLatLon(x: Double, y: Double, zoom: Int): Pair<Double, Double> {
    val scale = TILE_SIZE * 2.0.pow(zoom)
    // x is wrapped into [0, scale) so panning past either world edge gives a valid longitude.
    val wrappedX = ((x % scale) + scale) % scale
    val clampedY = y.coerceIn(0.0, scale)
    val lon = (wrappedX / scale) * 360.0 - 180.0
    val mercatorY = PI - (2.0 * PI * clampedY / scale)
    // y = 0 gives mercatorY = π, about 85.05°. y = scale / 2 gives 0°.
    val lat = atan(sinh(mercatorY)) * 180.0 / PI
    return lat to lon
}

/**
 * Wraps a longitude into [-180, 180) by whole turns: 190 becomes -170 and 180 becomes -180.
 */
private fun normalizeLongitude(longitude: Double): Double {
    var value = longitude
    while (value < -180.0) value += 360.0
    while (value >= 180.0) value -= 360.0
    return value
}

/**
 * Fetches and decodes one tile on the IO dispatcher and returns null on any failure, so the caller
 * sees only a bitmap or null.
 */
internal suspend fun downloadOsmTile(z: Int, x: Int, y: Int): ImageBitmap? = withContext(Dispatchers.IO) {
    var connection: HttpURLConnection? = null
    return@withContext try {
        // A system property can override the tile server base; otherwise the public OpenStreetMap
        // tile server is used with its z/x/y.png path.
        val tileBaseUrl = System.getProperty("descubregrau.tileBaseUrl") ?: "https://tile.openstreetmap.org"
        val url = URL("$tileBaseUrl/$z/$x/$y.png")
        connection = (url.openConnection() as HttpURLConnection).apply {
            // Connect and read timeouts of 8 s each bound a single attempt. A timeout throws and
            // is caught as null.
            connectTimeout = 8_000
            readTimeout = 8_000
            useCaches = true
            setRequestProperty("User-Agent", "DescubreGrau/2.3 Android tourism app")
            setRequestProperty("Accept", "image/png,image/*;q=0.8")
        }
        // Any status outside 200..299 returns null without reading the body.
        if (connection.responseCode !in 200..299) return@withContext null
        // use closes the stream. decodeStream returns null for data it cannot decode, and that
        // null passes straight through.
        connection.inputStream.use { input ->
            BitmapFactory.decodeStream(input)?.asImageBitmap()
        }
    } catch (_: Exception) {
        // Every exception, whether from URL parsing, the connection or reading, becomes null.
        null
    } finally {
        // This runs on every path, including the early null return.
        connection?.disconnect()
    }
}
