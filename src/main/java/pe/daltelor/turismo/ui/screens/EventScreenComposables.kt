/*
 * Stateless Compose fragments for an event screen: search hint and icon, GrauGreen celebration and
 * event icons centered in boxes, and white refresh controls. None takes parameters, so callers
 * cannot change text, size or color, and no shared state means any call order works. Being
 * private, they are visible only within this file.
 */
package pe.daltelor.turismo.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.ui.theme.GrauGreen

@Composable
private fun searchHint() = Text("Buscar festividad, feria o distrito")

@Composable
private fun searchIcon() = Icon(Icons.Default.Search, null)

@Composable
private fun celebrationBox() = Box(contentAlignment = Alignment.Center) {
    Icon(Icons.Default.Celebration, null, tint = GrauGreen)
}

@Composable
private fun refreshIcon() = Icon(Icons.Default.Refresh, "Actualizar", tint = Color.White)

@Composable
private fun eventBox() = Box(contentAlignment = Alignment.Center) {
    Icon(
        Icons.Default.Event,
        null,
        modifier = Modifier.size(30.dp),
        tint = GrauGreen
    )
}

@Composable
private fun refreshRow() = Row(
    modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
) {
    // The icon needs no description because the bold "Actualizar" label in the same row already
    // names the action.
    Icon(Icons.Default.Refresh, null, modifier = Modifier.size(18.dp), tint = Color.White)
    Spacer(Modifier.size(7.dp))
    Text("Actualizar", color = Color.White, fontWeight = FontWeight.Bold)
}
