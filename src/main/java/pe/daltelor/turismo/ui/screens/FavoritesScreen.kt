/*
 * Renders the saved-sites screen: a green header with a count line, then either an empty-state
 * card or a scrolling list of saved sites. Nothing here holds state, so what shows depends only on
 * the `sites` list passed in, and the screen changes only when the caller supplies a new list.
 * Each row reports taps upward as a site id through `onOpenSite` or `onToggleFavorite`. The
 * empty-state button calls `onExplore` with no argument, leaving navigation to the caller.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.ui.components.SiteMediaImage
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface

/**
 * Stateless entry point. The header always draws, and `sites.isEmpty()` picks the body, so one
 * list drives both the subtitle wording and the choice between the empty card and the list.
 */
@Composable
fun FavoritesScreen(
    sites: List<TouristSite>,
    onToggleFavorite: (String) -> Unit,
    onOpenSite: (String) -> Unit,
    onExplore: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GrauCream)
    ) {
        // `background` comes before `statusBarsPadding`, so the green fills the area behind the
        // status bar while the text starts below it. Swapping the order would leave the status-bar
        // strip uncoloured.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(GrauGreen)
                .statusBarsPadding()
                .padding(horizontal = 20.dp, vertical = 22.dp)
        ) {
            Text(
                text = "TU COLECCIÓN",
                color = GrauGold,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.labelSmall
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "Lugares guardados",
                color = Color.White,
                style = MaterialTheme.typography.headlineLarge
            )
            Spacer(Modifier.height(7.dp))
            // Gives the invitation text when empty, else a count with Spanish singular or plural.
            // For example, a size of 1 gives "1 lugar listo para tu próxima visita." and 3 gives
            // "3 lugares listos para tu próxima visita."
            Text(
                text = if (sites.isEmpty()) {
                    "Guarda atractivos para construir tu propia ruta por Grau."
                } else {
                    "${sites.size} ${if (sites.size == 1) "lugar listo" else "lugares listos"} para tu próxima visita."
                },
                color = Color.White.copy(alpha = 0.74f),
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // The same emptiness test as the subtitle, so the header text and the body cannot disagree
        // for a given list.
        if (sites.isEmpty()) {
            // `fillMaxSize` here takes only the height left under the header, because it sits
            // inside the outer Column. The card is centred in that remaining space.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp),
                contentAlignment = Alignment.Center
            ) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(30.dp),
                    color = Color.White
                ) {
                    Column(
                        modifier = Modifier.padding(30.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // A 70 dp circle holding a decorative heart. Its `contentDescription` is
                        // null because the texts below carry the meaning.
                        Surface(
                            modifier = Modifier.size(70.dp),
                            shape = CircleShape,
                            color = GrauSurface
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Icon(
                                    imageVector = Icons.Rounded.Favorite,
                                    contentDescription = null,
                                    tint = GrauGreen
                                )
                            }
                        }
                        Spacer(Modifier.height(18.dp))
                        Text(
                            text = "Tu ruta empieza aquí",
                            color = GrauInk,
                            fontWeight = FontWeight.Black,
                            style = MaterialTheme.typography.headlineSmall
                        )
                        Spacer(Modifier.height(7.dp))
                        Text(
                            text = "Toca el corazón de un atractivo y quedará guardado incluso cuando cierres la app.",
                            color = GrauMist,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(Modifier.height(20.dp))
                        // The only action in the empty state. It hands control to `onExplore` and
                        // does nothing to the list itself.
                        Button(
                            onClick = onExplore,
                            shape = RoundedCornerShape(17.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = GrauGreen,
                                contentColor = Color.White
                            )
                        ) {
                            Icon(Icons.Rounded.Search, contentDescription = null)
                            Spacer(Modifier.width(8.dp))
                            Text("Explorar apartado")
                        }
                    }
                }
            }
        } else {
            // The bottom padding (30 dp) is larger than the other sides (20 dp), so the last card
            // clears the screen edge. `spacedBy(18.dp)` also separates the notice item from the
            // first site.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = 20.dp,
                    end = 20.dp,
                    top = 20.dp,
                    bottom = 30.dp
                ),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // The local-storage notice is the first lazy item, so it scrolls away with the
                // list rather than staying pinned. It has no key because there is only one of it.
                item {
                    Surface(
                        shape = RoundedCornerShape(22.dp),
                        color = GrauGold.copy(alpha = 0.14f),
                        border = BorderStroke(1.dp, GrauGold.copy(alpha = 0.42f))
                    ) {
                        Row(
                            modifier = Modifier.padding(14.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.LocationOn,
                                contentDescription = null,
                                tint = GrauGreen
                            )
                            Spacer(Modifier.width(10.dp))
                            Text(
                                text = "Guardados solo en este celular. Aparecerán cuando vuelvas a abrir la app.",
                                color = GrauInk,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                    }
                }
                // Keying by `id` lets Compose keep each row's identity when a site is removed or
                // reordered. Ids must be unique within `sites`, because LazyColumn rejects
                // duplicate keys.
                items(sites, key = { it.id }) { site ->
                    FavoriteSiteItem(site = site, onToggleFavorite = onToggleFavorite, onOpenSite = onOpenSite)
                }
            }
        }
    }
}

// One saved site: photo, category, name and district open the site; the heart removes it.
@Composable
private fun FavoriteSiteItem(
    site: TouristSite,
    onToggleFavorite: (String) -> Unit,
    onOpenSite: (String) -> Unit
) {
    // The whole card opens the site. The heart's IconButton handles its own clicks, so tapping it
    // toggles the favourite without also firing `onOpenSite`.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpenSite(site.id) },
        shape = RoundedCornerShape(24.dp),
        color = Color.White,
        shadowElevation = 2.dp
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed 76 dp frame keeps every row the same height whatever the image is.
            // GrauSurface shows wherever `SiteMediaImage` does not paint.
            Surface(
                modifier = Modifier.size(76.dp),
                shape = RoundedCornerShape(16.dp),
                color = GrauSurface
            ) {
                SiteMediaImage(site, Modifier.fillMaxSize())
            }
            Spacer(Modifier.width(12.dp))
            // `weight(1f)` gives this column the width left between the image and the IconButton.
            // Long text then wraps or ellipsizes instead of pushing the heart off the row.
            Column(Modifier.weight(1f)) {
                // `uppercase()` uses the invariant locale, so the label is upper-cased the same
                // way on every device.
                Text(
                    text = site.category.label.uppercase(),
                    color = GrauGold,
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.labelSmall
                )
                Spacer(Modifier.height(3.dp))
                // A name is capped at two lines with an ellipsis, so a long name does not stretch
                // the card.
                Text(
                    text = site.name,
                    color = GrauInk,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(3.dp))
                // The district is held to one line with no ellipsis set, so longer text is cut off
                // at the edge.
                Text(
                    text = site.district,
                    color = GrauMist,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1
                )
            }
            // The filled heart is always drawn here, since every row is a saved site. The tap
            // passes `site.id` to `onToggleFavorite`, and the row disappears only if the caller
            // then passes a list without it.
            IconButton(onClick = { onToggleFavorite(site.id) }) {
                Icon(
                    imageVector = Icons.Rounded.Favorite,
                    contentDescription = "Quitar de guardados",
                    tint = GrauGreen
                )
            }
        }
    }
}
