/*
 * Acts as a runnable entry point rather than a check. It waits for the launch title to vanish and
 * for the first site name to appear on Home, then lets Compose go idle so that layout is done. It
 * then draws the window's decor view into a bitmap using native graphics and writes the bitmap out
 * as a PNG.
 */
package pe.daltelor.turismo

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): MainActivity on Robolectric against the stand-in servers, past the
 * launch screen, with a screenshot of Home saved to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
class StartApp {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        composeRule.waitUntil(WAIT_LIMIT_MILLIS) { composeRule.onAllNodesWithText("DESCUBRE GRAU").fetchSemanticsNodes().isEmpty() }
        composeRule.waitUntil(WAIT_LIMIT_MILLIS) { composeRule.onAllNodesWithText("Laguna de Lliullita").fetchSemanticsNodes().isNotEmpty() }
        // The wait for idle gives the decor view its final size and content before drawing; a zero
        // width or height would make createBitmap throw.
        composeRule.waitForIdle()
        val decorView = composeRule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        decorView.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and the target directory must
        // already exist, because outputStream does not create it.
        val file = File("target/home.png").absoluteFile
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screenshot: $file")
    }
}
