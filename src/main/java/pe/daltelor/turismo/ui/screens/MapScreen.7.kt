package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface
import pe.daltelor.turismo.ui.util.distanceLabel

// Compact card that presents one tourist site on the map, with its photo, name and
// distance (or district when no distance is known).
@Composable
private fun CompactMapSiteCard(site: TouristSite, selected: Boolean, distanceKm: Double?, onClick: () -> Unit) {
    // Selection switches the fill to green with elevation, so the texts below switch to white to
    // match.
    Surface(
        modifier = Modifier.width(225.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        color = if (selected) GrauGreen else Color.White,
        shadowElevation = if (selected) 3.dp else 0.dp,
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(Modifier.size(48.dp), shape = RoundedCornerShape(13.dp), color = GrauSurface) {
                SiteMediaImage(site, Modifier.fillMaxSize())
            }
            Spacer(Modifier.width(9.dp))
            // Weight gives the text column whatever the fixed 225dp card leaves: 225 − 24 padding
            // − 48 image − 9 spacer = 144dp, so long names ellipsize on one line instead of
            // widening the card.
            Column(Modifier.weight(1f)) {
                Text(site.name, color = if (selected) Color.White else GrauInk, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.ExtraBold)
                // Distance wins when known, and the label is told whether the site's coordinates
                // are inexact; a null distance falls back to the district.
                Text(distanceKm?.let { distanceLabel(it, !site.coordinatesExact) } ?: site.district, color = if (selected) Color.White.copy(alpha = .7f) else GrauMist, maxLines = 1, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
