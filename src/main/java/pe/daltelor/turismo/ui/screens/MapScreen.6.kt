package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.ui.components.SiteMediaImage
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface
import pe.daltelor.turismo.ui.util.distanceLabel

// Draws a tourist site's media, name, district, category, distance, coordinate
// badge and note, and the directions and open-site actions.
@Composable
private fun SelectedSiteCard(
    site: TouristSite,
    distanceKm: Double?,
    onDirections: () -> Unit,
    onOpenSite: () -> Unit
) {
    Column {
        SiteMediaImage(
            site = site,
            modifier = Modifier
                .fillMaxWidth()
                .height(128.dp),
            contentScale = ContentScale.Crop
        )
        // Padding applies only below the image, so the image spans the card edge to edge.
        Column(modifier = Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight makes the text take only the width the badge leaves, so long names ellipsize
            // instead of squeezing the badge.
            Column(Modifier.weight(1f)) {
                Text(
                    site.name,
                    fontWeight = FontWeight.ExtraBold,
                    color = GrauInk,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = buildString {
                        append(site.district)
                        append(" · ")
                        append(site.category.label)
                        // With no known distance the segment and its separator are both left out,
                        // so the line never ends in a dangling dot.
                        distanceKm?.let {
                            append(" · ")
                            // The second argument is true when the coordinates are only
                            // referential, so the label can reflect that the distance is measured
                            // from an approximate point.
                            append(distanceLabel(it, !site.coordinatesExact))
                        }
                    },
                    color = GrauMist,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The badge follows the same coordinatesExact flag as the distance label. A 100dp
            // corner radius on a badge this small gives fully rounded ends.
            Surface(
                shape = RoundedCornerShape(100.dp),
                color = if (site.coordinatesExact) GrauSurface else GrauGold.copy(alpha = 0.18f)
            ) {
                Text(
                    text = if (site.coordinatesExact) "GPS" else "REFERENCIAL",
                    modifier = Modifier.padding(horizontal = 9.dp, vertical = 6.dp),
                    color = GrauGreen,
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }

        // The spacer sits inside the let, so a site without a note leaves no extra gap.
        site.coordinateNote?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = GrauMist, style = MaterialTheme.typography.bodySmall)
        }

        Spacer(Modifier.height(13.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Takes all width not used by the fixed 48dp info control and the 10dp gap.
            Button(
                onClick = onDirections,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = GrauGreen,
                    contentColor = Color.White
                )
            ) {
            }
            // The 48dp size keeps the icon-only control at the usual minimum touch target. Its
            // content description is its only accessible label.
            Surface(
                modifier = Modifier
                    .size(48.dp)
                    .clickable(onClick = onOpenSite),
                shape = RoundedCornerShape(16.dp),
                color = GrauSurface
            ) {
                Icon(
                    Icons.Outlined.Info,
                    contentDescription = "Abrir sitio",
                    tint = GrauGreen,
                    modifier = Modifier.padding(12.dp)
                )
            }
        }
        }
    }
}
