package pe.daltelor.turismo.ui.theme

import androidx.compose.ui.graphics.Color

// Brand palette. Ink reads on cream and surface, white and gold read on green.
val GrauGreen = Color(0xFF1F5A3D)
val GrauGreenSoft = Color(0xFFDCEBDD)
val GrauGold = Color(0xFFE2B33C)
val GrauInk = Color(0xFF1E2622)
val GrauMist = Color(0xFF66736C)
val GrauCream = Color(0xFFF7F2E7)
val GrauSurface = Color(0xFFFFFCF6)
val GrauTerracotta = Color(0xFFB5532F)
val GrauOrange = Color(0xFFE07A1F)
val GrauSky = Color(0xFF3B82B8)
