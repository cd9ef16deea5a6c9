package pe.daltelor.turismo.ui.theme

// The same colours under the lower-case names some screens import. They live in a file of their
// own because beside Color.kt's names they would clash as JVM getters.
val grauGreen = GrauGreen
val grauGold = GrauGold
val grauInk = GrauInk
val grauMist = GrauMist
val grauCream = GrauCream
val grauSurface = GrauSurface
val grauTerracotta = GrauTerracotta
