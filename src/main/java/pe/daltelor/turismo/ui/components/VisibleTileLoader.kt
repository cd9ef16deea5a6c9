/*
 * Fills the shared tile maps for the tiles on screen. Tiles already shown or tried are skipped,
 * memory-cached tiles are placed at once, and the rest download in parallel. Download results are
 * written back only after all downloads finish, and each non-null tile is also memory-cached.
 */
package pe.daltelor.turismo.ui.components

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun loadVisibleTiles(
    visibleTiles: List<VisibleTile>,
    tileImages: SnapshotStateMap<String, ImageBitmap?>,
    attemptedTiles: SnapshotStateMap<String, Boolean>
) {
    // The function returns only after every child download ends, and a download that throws
    // cancels the others.
    coroutineScope {
        visibleTiles
            .mapNotNull { tile ->
                when {
                    // Checking both maps avoids requesting a tile again, whether it is showing or
                    // its download already came back null.
                    tileImages.containsKey(tile.key) || attemptedTiles.containsKey(tile.key) -> null
                    else -> {
                        val cachedTile = OsmTileMemoryCache.get(tile.key)
                        if (cachedTile != null) {
                            tileImages[tile.key] = cachedTile
                            attemptedTiles[tile.key] = true
                            null
                        } else {
                            // Each uncached tile gets its own child coroutine, paired with its key
                            // so results can be stored after awaitAll.
                            async {
                                tile.key to downloadOsmTile(tile.z, tile.x, tile.y)
                            }
                        }
                    }
                }
            }
            .awaitAll()
            .forEach { (tileKey, tileBitmap) ->
                // Failed downloads are still marked as attempted so they are not requested again
                attemptedTiles[tileKey] = true
                // Null is stored too, so containsKey skips this tile on later calls.
                tileImages[tileKey] = tileBitmap
                if (tileBitmap != null) {
                    OsmTileMemoryCache.put(tileKey, tileBitmap)
                }
            }
    }
}
