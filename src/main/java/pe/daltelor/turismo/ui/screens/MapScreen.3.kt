package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauInk
import pe.daltelor.turismo.ui.theme.GrauMist
import pe.daltelor.turismo.ui.theme.GrauSurface

@Composable
private fun RadiusFilters(
    selectedRadius: Int?,
    locationAvailable: Boolean,
    onSelect: (Int?) -> Unit,
) {
    // A null radius stands for "no distance limit".
    val radii = listOf<Int?>(null, 5, 10, 25, 50)

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            text = if (locationAvailable) "Radio desde tu ubicación" else "Radio · requiere GPS",
            color = GrauMist,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 20.dp),
        )

        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Null maps to "all_radius" because every key in a lazy list must be unique; the
            // numbers map to "5", "10" and so on, so a repeated radius in the list would give a
            // duplicate key.
            items(
                radii,
                key = { radius -> radius?.toString() ?: "all_radius" },
            ) { radius ->
                FilterPill(
                    label = radius?.let { "$it km" } ?: "Todos",
                    selected = selectedRadius == radius,
                    onClick = { onSelect(radius) },
                )
            }
        }
    }
}

@Composable
fun FilterPill(label: String, selected: Boolean, onClick: () -> Unit) {
    // The clip comes before clickable so the touch ripple stays inside the rounded pill. A 100.dp
    // corner is more than half the pill's height, which gives it fully round ends.
    Surface(
        modifier = Modifier.clip(RoundedCornerShape(100.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(100.dp),
        color = if (selected) GrauGreen else Color.White,
        shadowElevation = if (selected) 2.dp else 0.dp,
    ) {
        Text(
            text = label,
            color = if (selected) GrauGold else GrauInk,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
        )
    }
}

@Composable
private fun LocationNotice(onRequestLocation: () -> Unit) {
    Surface(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 3.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = GrauSurface,
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the text only the width left over, so long text wraps and the
            // button stays visible.
            Text(
                text = "Activa tu ubicación para ver lugares cercanos",
                color = GrauInk,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onRequestLocation) {
                Text(text = "Activar", color = GrauGreen, fontWeight = FontWeight.Bold)
            }
        }
    }
}
