/*
 * Shows one tourist site in full. At the top is a 370dp header with either the cover photo or
 * drawn artwork, overlaid with back and favourite buttons and a title block. Below it, a scrolling
 * body shows the description, a visit tip, optional facts, activities, the photo gallery, a
 * location card and source notes. When the site is null, the screen short-circuits to a notice
 * whose only action is going back. The only state kept here is which photo the full-screen viewer
 * shows: the cover and the gallery both set it, and the dialog clears it when dismissed. Distance,
 * favourite status and map opening all come from the caller.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.HistoryEdu
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Landscape
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.TipsAndUpdates
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.ui.components.PhotoViewerDialog
import pe.daltelor.turismo.ui.components.ScenicArtwork
import pe.daltelor.turismo.ui.components.SiteMediaImage
import pe.daltelor.turismo.ui.components.SitePhotoGallery
import pe.daltelor.turismo.ui.components.referenceBadgeText
import pe.daltelor.turismo.ui.theme.GrauCream
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface
import pe.daltelor.turismo.ui.theme.GrauTerracotta
import pe.daltelor.turismo.ui.util.distanceLabel

/**
 * distanceKm is the distance in km to the site, or null while the user location is unknown.
 */
@Composable
fun SiteDetailScreen(
    site: TouristSite?,
    distanceKm: Double?,
    isFavorite: Boolean,
    onBackClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onOpenMapClick: () -> Unit
) {
    // A refresh may have removed the site; a short notice with a way back is shown instead.
    if (site == null) {
        // The notice fills the screen and is centred, replacing the whole detail layout.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(GrauCream)
                .padding(28.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Atractivo no disponible", color = GrauInk, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
                Spacer(Modifier.height(7.dp))
                Text("Es posible que se haya retirado de la guía.", color = GrauMist, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(18.dp))
                Button(
                    onClick = onBackClick,
                    shape = RoundedCornerShape(17.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GrauGreen, contentColor = Color.White)
                ) {
                    Text("Volver")
                }
            }
        }
        // Returning here lets the code below treat site as non-null, and keeps the viewer state
        // and the scroll state from being created while no site exists.
        return
    }

    // The index of the photo open in the full-screen viewer, or null when it is closed.
    var viewerIndex by rememberSaveable { mutableStateOf<Int?>(null) }
    // The first photo serves as the cover. It is null when photos is empty, and that one value
    // drives both the artwork fallback and the reference badge.
    val cover = site.photos.firstOrNull()

    // The header sits inside the same scrolling column as the body, so it scrolls away rather than
    // staying pinned.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GrauCream)
            .verticalScroll(rememberScrollState())
    ) {
        // Children of this Box are drawn in declaration order: image, then scrim, then buttons,
        // then title. Each later child lies on top of the earlier ones.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(370.dp)
        ) {
            // With no photos the drawn landscape stands in; otherwise the cover opens the viewer.
            if (cover == null) {
                ScenicArtwork(site.visualStyle, modifier = Modifier.fillMaxSize())
            } else {
                // Index 0 is the cover itself, so tapping it opens the viewer on that same photo.
                SiteMediaImage(site = site, modifier = Modifier.fillMaxSize(), onClick = { viewerIndex = 0 })
            }
            // The scrim keeps the white buttons and title readable on any image.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0.20f),
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.76f)
                            )
                        )
                    )
            )

            // statusBarsPadding keeps the buttons below the status bar, because the header image
            // starts at the very top edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                SiteRoundButton(icon = Icons.Filled.ArrowBack, label = "Volver", onClick = onBackClick)
                // The icon, label and tint all switch on isFavorite. A tap only calls
                // onFavoriteClick, and the new look appears once the caller passes back the
                // updated flag.
                SiteRoundButton(
                    icon = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    label = if (isFavorite) "Quitar de favoritos" else "Guardar en favoritos",
                    onClick = onFavoriteClick,
                    tint = if (isFavorite) GrauTerracotta else Color.White
                )
            }

            // Aligned to the bottom start, where the scrim reaches its darkest stop at 0.76 alpha.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(22.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = RoundedCornerShape(100.dp), color = GrauGreen) {
                        Row(
                            modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(siteCategoryIcon(site.category), contentDescription = null, tint = GrauGold, modifier = Modifier.size(15.dp))
                            Spacer(Modifier.width(5.dp))
                            Text(site.category.label, color = Color.White, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    // The cover photo is marked when it only illustrates the place.
                    if (cover?.isReference == true) {
                        Spacer(Modifier.width(8.dp))
                        // A translucent black pill, so the badge stays readable over the photo.
                        Surface(
                            shape = RoundedCornerShape(100.dp),
                            color = Color.Black.copy(alpha = 0.42f),
                            content = referenceBadgeText
                        )
                    }
                }
                Spacer(Modifier.height(10.dp))
                // The eyebrow is shown in upper case in gold above the site name.
                Text(site.eyebrow.uppercase(), color = GrauGold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black)
                Text(
                    site.name,
                    color = Color.White,
                    style = MaterialTheme.typography.headlineLarge,
                    fontWeight = FontWeight.Black
                )
                Spacer(Modifier.height(5.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.LocationOn, contentDescription = null, tint = GrauGold, modifier = Modifier.size(17.dp))
                    Spacer(Modifier.width(5.dp))
                    Text(site.district, color = Color.White.copy(alpha = 0.86f), style = MaterialTheme.typography.bodyMedium)
                    // The distance follows the district once the user location is known.
                    distanceKm?.let { km ->
                        Spacer(Modifier.width(12.dp))
                        Icon(Icons.Filled.NearMe, contentDescription = null, tint = GrauGold, modifier = Modifier.size(15.dp))
                        Spacer(Modifier.width(4.dp))
                        // The second argument is the negation of coordinatesExact, so a site with
                        // approximate coordinates passes true. The location card below passes the
                        // same value.
                        Text(distanceLabel(km, !site.coordinatesExact), color = Color.White.copy(alpha = 0.86f), style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }

        // The body content uses 20dp side padding, with 22dp above and below.
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 22.dp)) {
            Text(
                site.shortDescription,
                color = GrauGreen,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.ExtraBold
            )

            Spacer(Modifier.height(22.dp))
            Text("Sobre el lugar", color = GrauInk, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(8.dp))
            Text(site.description, color = GrauMist, style = MaterialTheme.typography.bodyLarge)

            Spacer(Modifier.height(18.dp))
            // The tip card uses gold at 14% alpha as a light tint behind the green icon.
            Surface(shape = RoundedCornerShape(20.dp), color = GrauGold.copy(alpha = 0.14f)) {
                Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.Top) {
                    Icon(Icons.Filled.TipsAndUpdates, contentDescription = null, tint = GrauGreen, modifier = Modifier.size(22.dp))
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text("Consejo de visita", color = GrauInk, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
                        Spacer(Modifier.height(3.dp))
                        Text(site.visitTip, color = GrauInk, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            // Each fact appears only when the site has it.
            val facts = listOfNotNull(
                site.altitude?.let { Triple(Icons.Filled.Landscape, "Altitud", it) },
                site.access?.let { Triple(Icons.Filled.DirectionsWalk, "Acceso", it) },
                site.visitingHours?.let { Triple(Icons.Filled.Schedule, "Horario de visita", it) },
                site.bestSeason?.let { Triple(Icons.Filled.WbSunny, "Mejor época", it) },
                site.admission?.let { Triple(Icons.Filled.ConfirmationNumber, "Ingreso", it) },
                site.heritageNote?.let { Triple(Icons.Filled.HistoryEdu, "Patrimonio", it) }
            )
            // The whole section, title included, is skipped when no fact exists. Facts keep the
            // order of the listOfNotNull call. For example, a site with only admission and
            // altitude set shows Altitud first, then Ingreso.
            if (facts.isNotEmpty()) {
                Spacer(Modifier.height(22.dp))
                Text("Datos para tu visita", color = GrauInk, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(10.dp))
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each Triple is destructured into icon, label and value for one fact card.
                    facts.forEach { (icon, label, value) -> SiteFact(icon = icon, label = label, value = value) }
                }
            }

            // Each activity becomes one row with a check icon. With no activities, the section and
            // its title are left out.
            if (site.activities.isNotEmpty()) {
                Spacer(Modifier.height(22.dp))
                Text("Qué hacer", color = GrauInk, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(10.dp))
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    site.activities.forEach { activity ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = GrauGreen, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(8.dp))
                            Text(activity, color = GrauInk, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }

            // The gallery draws nothing when the site has no photos.
            if (site.photos.isNotEmpty()) {
                Spacer(Modifier.height(24.dp))
                // The gallery reports the tapped photo's index, and storing it opens the viewer at
                // that photo.
                SitePhotoGallery(site = site, onOpenPhoto = { index -> viewerIndex = index })
            }

            Spacer(Modifier.height(22.dp))
            // The location card is always shown. Only the coordinate note and the distance inside
            // it are optional.
            Surface(shape = RoundedCornerShape(22.dp), color = Color.White) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                    Text("Ubicación", color = GrauInk, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
                    Spacer(Modifier.height(6.dp))
                    // The district is followed by fixed province and region text.
                    Text("${site.district}, Grau, Apurímac", color = GrauMist, style = MaterialTheme.typography.bodyMedium)
                    site.coordinateNote?.let { note ->
                        Spacer(Modifier.height(6.dp))
                        Text(note, color = GrauMist, style = MaterialTheme.typography.bodySmall)
                    }
                    distanceKm?.let { km ->
                        Spacer(Modifier.height(6.dp))
                        // Wraps the distance label in a sentence: "A " + label + " de ti".
                        Text("A ${distanceLabel(km, !site.coordinatesExact)} de ti", color = GrauGreen, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(12.dp))
                    // A Surface with onClick makes the whole green pill the tap target for
                    // onOpenMapClick.
                    Surface(
                        onClick = onOpenMapClick,
                        shape = RoundedCornerShape(16.dp),
                        color = GrauGreen
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Filled.Map, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(7.dp))
                            Text("Ver en el mapa", color = Color.White, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            // The outer check keeps the 18dp gap from being added when neither a source nor
            // verification exists. Either one alone is enough to show this block.
            if (site.sourceLabel != null || site.verified) {
                Spacer(Modifier.height(18.dp))
                site.sourceLabel?.let { source ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Info, contentDescription = null, tint = GrauMist, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("Fuente: $source", color = GrauMist, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // The verified line gets its own 6dp gap, which also separates it from the source
                // line when both appear.
                if (site.verified) {
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = GrauGreen, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("Información verificada", color = GrauGreen, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Extra space so the last block does not end flush with the bottom of the scroll.
            Spacer(Modifier.height(28.dp))
        }
    }

    // The dialog sits outside the scrolling Column and is shown while viewerIndex is non-null.
    // Because viewerIndex is saved, an open viewer survives a configuration change, and dismissing
    // it clears the index.
    viewerIndex?.let { index ->
        PhotoViewerDialog(site = site, startIndex = index, onDismiss = { viewerIndex = null })
    }
}

/**
 * An icon-only circular button over the header image; the label is its content description.
 */
@Composable
private fun SiteRoundButton(icon: ImageVector, label: String, onClick: () -> Unit, tint: Color = Color.White) {
    // A 44dp circle filled with black at 34% alpha, with a 21dp icon centred inside.
    Surface(
        onClick = onClick,
        modifier = Modifier.size(44.dp),
        shape = CircleShape,
        color = Color.Black.copy(alpha = 0.34f)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(icon, contentDescription = label, tint = tint, modifier = Modifier.size(21.dp))
        }
    }
}

/**
 * Renders one entry of the facts list, with the label in small grey text above the value in bold.
 */
@Composable
private fun SiteFact(icon: ImageVector, label: String, value: String) {
    Surface(shape = RoundedCornerShape(18.dp), color = GrauSurface) {
        Row(modifier = Modifier.fillMaxWidth().padding(13.dp), verticalAlignment = Alignment.Top) {
            Icon(icon, contentDescription = null, tint = GrauGreen, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(10.dp))
            Column {
                Text(label, color = GrauMist, style = MaterialTheme.typography.labelSmall)
                Text(value, color = GrauInk, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
            }
        }
    }
}
