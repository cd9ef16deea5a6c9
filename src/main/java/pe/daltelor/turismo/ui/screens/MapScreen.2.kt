package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.ui.theme.grauInk
import pe.daltelor.turismo.ui.theme.grauMist
import pe.daltelor.turismo.ui.theme.grauSurface

@Composable
private fun MapFilterHeader(visibleCount: Int, category: SiteCategory?, radiusKm: Int?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            modifier = Modifier.size(38.dp),
            shape = CircleShape,
            color = grauSurface
        ) {
        }
        Spacer(Modifier.width(10.dp))
        // The weight makes the text column take the row width left after the circle and spacer.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Filtra tu recorrido",
                color = grauInk,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = buildString {
                    // Optional parts are appended only when present. For example, 12 places with a
                    // 5 km radius and no category gives "12 lugares · 5 km".
                    append("$visibleCount lugares")
                    category?.let { append(" · ${it.label}") }
                    radiusKm?.let { append(" · $it km") }
                },
                color = grauMist,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/* Filtros de categoría: todas (null), Naturaleza y Cultura. */
@Composable
private fun CategoryFilters(selectedCategoryName: String?, onSelect: (SiteCategory?) -> Unit) {
    // The order is fixed, with null (all categories) first.
    val filters = listOf<SiteCategory?>(null, SiteCategory.NATURE, SiteCategory.CULTURE)
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keys are the enum names, with "all" for the null entry, so each chip keeps a stable
        // identity across recompositions.
        items(
            items = filters,
            key = { filter -> filter?.name ?: "all" }
        ) { filter ->
            CategoryFilterChip(
                selected = selectedCategoryName == filter?.name,
                selectedColor = filter?.accentColor ?: Color(0xFF4B3A2A),
                text = filter?.label ?: "Todo",
                onClick = { onSelect(filter) }
            )
        }
    }
}
