package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.ui.theme.grauGold
import pe.daltelor.turismo.ui.theme.grauGreen
import pe.daltelor.turismo.ui.theme.grauInk
import pe.daltelor.turismo.ui.theme.grauMist

// Location notice: an icon, two lines of text asking the user to enable location,
// and a rounded button that requests it.
@Composable
private fun LocationNotice(onRequestLocation: () -> Unit) {
    Row(modifier = Modifier.padding(13.dp), verticalAlignment = Alignment.CenterVertically) {
        // Null description means screen readers skip the icon.
        Icon(Icons.Default.MyLocation, contentDescription = null, modifier = Modifier.size(20.dp), tint = grauGreen)
        Spacer(Modifier.width(9.dp))
        // weight(1f) gives the text column all width left after the icon and button, so long text
        // wraps here and the button keeps its natural size.
        Column(Modifier.weight(1f)) {
            Text("Activa tu ubicación", color = grauInk, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelLarge)
            Text("La usaremos para aplicar el radio seleccionado.", color = grauMist, style = MaterialTheme.typography.bodySmall)
        }
        // A 100.dp radius is more than half the button's height; corners are clamped to half the
        // smaller side, so the button is drawn as a pill.
        Surface(onClick = onRequestLocation, shape = RoundedCornerShape(100.dp), color = grauGold) { Text("Activar", color = grauInk, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(horizontal = 23.dp, vertical = 11.dp)) }
    }
}
