/*
 * Draws a decorative landscape backdrop whose look depends on a VisualStyle. The style picks a
 * three-colour vertical gradient for the background. It also picks the foreground motif on a
 * canvas that layers a sun, two mountain ridges, that motif and a scatter of faint dots, in that
 * order. An optional icon sits in the bottom-end corner above the canvas. The caller's motion
 * value nudges the canvas sideways and the sun vertically; at 0 the scene is static.
 */
package pe.daltelor.turismo.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Church
import androidx.compose.material.icons.filled.Landscape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import pe.daltelor.turismo.model.VisualStyle
import pe.daltelor.turismo.ui.theme.GrauGold
import pe.daltelor.turismo.ui.theme.GrauGreen
import pe.daltelor.turismo.ui.theme.GrauGreenSoft
import pe.daltelor.turismo.ui.theme.GrauSky
import pe.daltelor.turismo.ui.theme.GrauTerracotta

/**
 * With motion = 1 the canvas shifts 10 px right and the sun a further 3 px down; negative values
 * shift the other way.
 */
@Composable
fun ScenicArtwork(
    style: VisualStyle,
    modifier: Modifier = Modifier,
    motion: Float = 0f,
    showSymbol: Boolean = true
) {
    // Used as an expression, this when must cover every VisualStyle, so a new style needs its own
    // palette here or the code will not compile.
    val palette = when (style) {
        VisualStyle.LAGOON -> listOf(Color(0xFF173D42), Color(0xFF2E746B), Color(0xFFB7C78B))
        VisualStyle.VICUNA -> listOf(Color(0xFF44372A), Color(0xFF8D6544), Color(0xFFD8B56E))
        VisualStyle.CHURCH -> listOf(Color(0xFF3B2D28), GrauTerracotta, Color(0xFFE4B36F))
        VisualStyle.STONE_FOREST -> listOf(Color(0xFF273C3A), Color(0xFF657267), Color(0xFFB9A77A))
        VisualStyle.TOWN -> listOf(Color(0xFF17392F), GrauGreenSoft, Color(0xFFCB9B5B))
        VisualStyle.BRIDGE -> listOf(Color(0xFF243A36), Color(0xFF6B715E), Color(0xFFD0B27C))
        VisualStyle.HIGHLANDS -> listOf(GrauGreen, GrauGreenSoft, GrauGold)
    }
    // The gradient runs top to bottom in list order, so each palette goes from its darkest colour
    // at the top to its lightest at the bottom.
    Box(
        modifier = modifier.background(Brush.verticalGradient(palette)),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(Modifier
            .fillMaxSize()
            .graphicsLayer { translationX = motion * 10f }
        ) {
            // Every coordinate is a fraction of the canvas size, so the scene scales to any size;
            // y grows downward.
            val w = size.width
            val h = size.height

            // Sol y halo suave.
            drawCircle(
                color = GrauGold.copy(alpha = .88f),
                radius = w * .11f,
                center = Offset(w * .78f, h * .22f + motion * 3f)
            )
            // The halo is drawn after the sun and ignores motion, so the sun drifts inside a fixed
            // glow.
            drawCircle(
                color = Color.White.copy(alpha = .08f),
                radius = w * .23f,
                center = Offset(w * .78f, h * .22f)
            )

            // Smaller y values are higher peaks; the last two points drop to the bottom corners so
            // the ridge is filled down to the base.
            val backMountain = Path().apply {
                moveTo(-w * .05f, h * .72f)
                lineTo(w * .20f, h * .40f)
                lineTo(w * .38f, h * .62f)
                lineTo(w * .56f, h * .31f)
                lineTo(w * .80f, h * .66f)
                lineTo(w * 1.05f, h * .43f)
                lineTo(w * 1.05f, h)
                lineTo(-w * .05f, h)
                close()
            }
            drawPath(backMountain, Color.White.copy(alpha = .16f))

            // Drawn after the back ridge and covering it; its highest peak (0.51h) is lower than
            // the back one (0.31h), so the back peaks stay visible.
            val frontMountain = Path().apply {
                moveTo(-w * .05f, h * .86f)
                lineTo(w * .18f, h * .61f)
                lineTo(w * .35f, h * .73f)
                lineTo(w * .55f, h * .51f)
                lineTo(w * .76f, h * .78f)
                lineTo(w * .94f, h * .62f)
                lineTo(w * 1.05f, h * .76f)
                lineTo(w * 1.05f, h)
                lineTo(-w * .05f, h)
                close()
            }
            drawPath(frontMountain, Color(0xFF102F28).copy(alpha = .68f))

            // Motifs paint over the mountains; VICUNA and HIGHLANDS fall through to else and get
            // none.
            when (style) {
                VisualStyle.LAGOON -> {
                    val brush = Brush.horizontalGradient(
                        listOf(GrauSky.copy(.68f), Color.White.copy(.24f), GrauSky.copy(.45f))
                    )
                    drawOval(brush, topLeft = Offset(w * .15f, h * .72f), size = Size(w * .72f, h * .18f))
                    // Each ripple moves 0.10w right and 0.015h down; the last (i = 3) runs from
                    // 0.55w to 0.78w at 0.815h.
                    repeat(4) { i ->
                        drawLine(
                            Color.White.copy(.20f),
                            Offset(w * (.25f + i * .10f), h * (.77f + i * .015f)),
                            Offset(w * (.48f + i * .10f), h * (.77f + i * .015f)),
                            strokeWidth = 2f
                        )
                    }
                }
                VisualStyle.STONE_FOREST -> {
                    val stones = listOf(.18f, .31f, .48f, .67f, .82f)
                    // Even indices start at 0.47h and odd ones at 0.56h, and height h - y makes
                    // every pillar reach the bottom edge.
                    stones.forEachIndexed { i, x ->
                        val y = h * (if (i % 2 == 0) .47f else .56f)
                        drawRoundRect(
                            color = Color(0xFFE7DDC8).copy(.68f),
                            topLeft = Offset(w * x, y),
                            size = Size(w * .075f, h - y),
                            cornerRadius = CornerRadius(w * .025f, w * .025f)
                        )
                    }
                }
                // A wide body, a narrower tower on top and a circle centred on the tower (0.64w +
                // 0.10w / 2 = 0.69w) as its dome.
                VisualStyle.CHURCH, VisualStyle.TOWN -> {
                    val baseY = h * .77f
                    drawRect(Color(0xFFF4E5C9).copy(.58f), topLeft = Offset(w * .58f, baseY - h * .18f), size = Size(w * .23f, h * .18f))
                    drawRect(Color(0xFFF4E5C9).copy(.68f), topLeft = Offset(w * .64f, baseY - h * .33f), size = Size(w * .10f, h * .15f))
                    drawCircle(Color(0xFFF4E5C9).copy(.78f), radius = w * .03f, center = Offset(w * .69f, baseY - h * .34f))
                }
                VisualStyle.BRIDGE -> {
                    val bridgeY = h * .72f
                    drawLine(Color(0xFFEEDDBD).copy(.78f), Offset(w * .14f, bridgeY), Offset(w * .88f, bridgeY), strokeWidth = w * .035f)
                    // Starting at 180° and sweeping 180° draws the upper half of the oval, so the
                    // arch rises 0.11h above the deck line.
                    drawArc(Color(0xFFEEDDBD).copy(.78f), startAngle = 180f, sweepAngle = 180f, useCenter = false,
                        topLeft = Offset(w * .28f, bridgeY - h * .11f), size = Size(w * .46f, h * .22f), style = Stroke(w * .026f))
                    // A thick, faint, slightly sloping stroke below the bridge suggests water.
                    drawLine(Color(0xFF8FC1B8).copy(.32f), Offset(w * .08f, h * .86f), Offset(w * .92f, h * .82f), strokeWidth = h * .05f)
                }
                else -> Unit
            }

            // Nine dots step 0.115w, so the last sits at 1.0w; rows cycle through 0.18h, 0.27h and
            // 0.36h, with radii alternating 3 and 5 px.
            repeat(9) { i ->
                val x = w * (.08f + i * .115f)
                val y = h * (.18f + (i % 3) * .09f)
                drawCircle(Color.White.copy(.10f), radius = 3f + (i % 2) * 2f, center = Offset(x, y))
            }
        }

        // The icon lies outside the canvas, so the motion translation never moves it.
        if (showSymbol) {
            Icon(
                imageVector = when (style) { VisualStyle.CHURCH, VisualStyle.TOWN -> Icons.Filled.Church; else -> Icons.Filled.Landscape },
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(18.dp)
                    .graphicsLayer {
                        // Scaling in a graphics layer enlarges only the drawn icon, not its layout
                        // size or padding.
                        scaleX = 1.15f
                        scaleY = 1.15f
                    },
                tint = Color.White.copy(alpha = .88f)
            )
        }
    }
}
