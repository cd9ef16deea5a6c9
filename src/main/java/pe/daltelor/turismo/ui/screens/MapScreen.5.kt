package pe.daltelor.turismo.ui.screens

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material.icons.filled.TravelExplore
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauOrange

// Placeholder shown when no site matches the active category and radius filters.
@Composable
private fun EmptyMapState(
    radiusKm: Int?,
    category: SiteCategory?,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Surface(
                modifier = Modifier.size(64.dp),
                shape = CircleShape,
                color = Color.White,
            ) {
                // Decorative only, with no content description, because the title text below
                // carries the message.
                Icon(
                    imageVector = Icons.Default.Map,
                    contentDescription = null,
                    tint = GrauOrange,
                    modifier = Modifier.padding(18.dp),
                )
            }
            Spacer(modifier = Modifier.height(14.dp))
            Text(
                text = "No hay lugares en este filtro",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.ExtraBold,
                color = GrauInk,
            )
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                text = buildString {
                    if (category != null) append(category.label)
                    if (category != null && radiusKm != null) append(" · ")
                    if (radiusKm != null) append("Radio de $radiusKm km")
                    if (category == null && radiusKm == null) append("Prueba con otros filtros")
                },
                style = MaterialTheme.typography.bodyMedium,
                color = GrauMist,
            )
        }
    }
}

/**
 * Card for the currently selected site, with a thumbnail, its category, name and distance, plus
 * two actions. The card only renders and forwards taps; the caller supplies onDirections and
 * onOpenSite.
 */
@Composable
private fun SelectedSiteCard(
    site: TouristSite,
    distanceKm: Double?,
    onDirections: () -> Unit,
    onOpenSite: () -> Unit,
) {
    // Padding comes before fillMaxWidth, so it acts as an outer margin and the white card stays
    // inset from the screen edges.
    Surface(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 9.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = Color.White,
        shadowElevation = 2.dp,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Expects imageUrls to hold at least one entry, since first() throws on an empty list.
            GrauRemoteImage(
                url = site.imageUrls.first(),
                modifier = Modifier
                    .size(width = 104.dp, height = 112.dp)
                    .clip(RoundedCornerShape(18.dp)),
            )
            // weight(1f) gives the text column whatever width the fixed 104 dp image leaves. A
            // long name then wraps to two lines and ellipsizes instead of pushing the buttons off
            // the card.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp),
            ) {
                CategoryPill(site.category)
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = site.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.ExtraBold,
                    color = GrauInk,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(modifier = Modifier.height(5.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.NearMe,
                        contentDescription = null,
                        tint = GrauOrange,
                        modifier = Modifier.size(14.dp),
                    )
                    // For example, a distance of 3.46 reads "3.5 km desde tu ubicación".
                    // String.format without an explicit Locale uses the device default, so the
                    // decimal separator may come out as a comma. When distanceKm is null, the
                    // site's region is shown instead.
                    Text(
                        text = distanceKm?.let { String.format("%.1f km desde tu ubicación", it) } ?: site.region,
                        style = MaterialTheme.typography.labelSmall,
                        color = GrauMist,
                    )
                }
                Row(
                    modifier = Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Button(
                        onClick = onDirections,
                        shape = RoundedCornerShape(14.dp),
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 11.dp, vertical = 6.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = GrauOrange, contentColor = Color.White),
                    ) {
                        Icon(
                            imageVector = Icons.Default.Directions,
                            contentDescription = null,
                            modifier = Modifier.size(17.dp),
                        )
                        Spacer(modifier = Modifier.width(5.dp))
                        Text("Cómo llegar", fontWeight = FontWeight.Bold)
                    }
                    // Secondary action uses the same orange at 12% alpha with zero elevation, so
                    // it reads as lighter than "Cómo llegar".
                    Button(
                        onClick = onOpenSite,
                        shape = RoundedCornerShape(14.dp),
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 11.dp, vertical = 6.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = GrauOrange.copy(alpha = 0.12f), contentColor = GrauOrange),
                        elevation = ButtonDefaults.buttonElevation(0.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Default.TravelExplore,
                            contentDescription = null,
                            modifier = Modifier.size(17.dp),
                        )
                        Spacer(modifier = Modifier.width(5.dp))
                        Text("Ver sitio", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
