package pe.daltelor.turismo

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pe.daltelor.turismo.model.DeviceLocationState

/**
 * Job 6: the map's category and radius filters, a denied permission, the selected site's actions and
 * photo, tile loading and dragging.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MapTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 2)
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun openMap() {
        composeRule.waitForHome()
        composeRule.onNodeWithContentDescription("Mapa").performClick()
        composeRule.waitForText("Filtra tu recorrido")
    }

    @Test
    fun filtersChangeTheSitesThenDirectionsAndOpen() {
        openMap()
        // Sites without coordinates are left off the map and its list.
        composeRule.onNodeWithText("4 lugares").assertExists()
        composeRule.onNodeWithText("Mirador de Chuquibambilla").assertDoesNotExist()

        composeRule.onNodeWithText("Naturaleza").performClick()
        composeRule.onNodeWithText("1 lugares · Naturaleza").assertExists()
        composeRule.onNodeWithText("Bosque de Piedras de Manzanani").assertDoesNotExist()
        composeRule.onNodeWithText("Todo").performClick()
        composeRule.onNodeWithText("4 lugares").assertExists()

        // A radius without a location asks for one; with the fix only the two sites within 5 km stay.
        composeRule.onNodeWithText("Radio · requiere GPS").assertExists()
        grantLocationWithFix(-14.12, -72.615)
        composeRule.onNodeWithText("5 km").performClick()
        composeRule.waitForText("2 lugares · 5 km")
        composeRule.onNodeWithText("Radio desde tu ubicación").assertExists()
        composeRule.onNodeWithText("Laguna de Lliullita").assertDoesNotExist()

        // The selection moved to the first site left, which the card's actions use.
        composeRule.onNodeWithText("Cómo llegar").performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.google.android.apps.maps", intent.`package`)
        assertEquals("geo:-14.07772,-72.62499?q=-14.07772,-72.62499(Puente%20Colonial%20de%20San%20Nicol%C3%A1s)", intent.dataString)

        composeRule.onNodeWithContentDescription("Abrir sitio").performClick()
        composeRule.waitForText("Sobre el lugar")
        composeRule.onNodeWithText("Vilcabamba, Grau, Apurímac").assertExists()
    }

    @Test
    fun deniedPermissionGivesUnavailable() {
        openMap()
        composeRule.onNodeWithContentDescription("Mi ubicación").performClick()
        val request = shadowOf(composeRule.activity).lastRequestedPermission
        assertEquals(
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            request.requestedPermissions.toList(),
        )
        @Suppress("DEPRECATION")
        composeRule.activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED),
        )
        composeRule.waitForIdle()
        assertEquals(DeviceLocationState.UNAVAILABLE, composeRule.viewModel.locationState)
        assertNull(composeRule.viewModel.userLocation)

        // Explore then offers the settings shortcuts.
        composeRule.onNodeWithContentDescription("Explorar").performClick()
        composeRule.waitForText("No pudimos obtener tu ubicación")
        composeRule.onNodeWithText("Permisos de la app").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun selectingAnotherSiteShowsItsPhotoInTheCard() {
        openMap()
        // The featured Manzanani is selected; its photo and Lliullita's have different colours.
        composeRule.onNodeWithText("Laguna de Lliullita").performClick()
        val photos = composeRule.onAllNodesWithContentDescription("Vista panorámica")
        composeRule.waitUntil(WAIT_LIMIT_MILLIS) { photos.fetchSemanticsNodes().size == 2 }
        composeRule.waitForIdle()
        // The selected card and the row's card show the same photo.
        val window = composeRule.activity.window.decorView
        val drawn = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888).also { window.draw(Canvas(it)) }
        val centres = photos.fetchSemanticsNodes().map { drawn.getPixel(it.boundsInWindow.center.x.toInt(), it.boundsInWindow.center.y.toInt()) }
        assertEquals(1, centres.distinct().size)
    }

    @Test
    fun tilesInFlightShowLoadingAndCancelledOnesAreFetchedAgain() {
        ServerSocket(0, 100, InetAddress.getByName("127.0.0.1")).use { stalled ->
            // A tile server that takes connections and never answers.
            System.setProperty("descubregrau.tileBaseUrl", "http://127.0.0.1:${stalled.localPort}")
            openMap()
            composeRule.onNodeWithText("Cargando mapa…").assertExists()
            composeRule.onNodeWithText("No se pudo cargar el mapa").assertDoesNotExist()
            // Zooming in and back cancels the first downloads; they are made again, now answered.
            composeRule.onNodeWithText("+").performClick()
            System.setProperty("descubregrau.tileBaseUrl", "${standIn.server.origin}/tiles")
            composeRule.onNodeWithText("−").performClick()
            composeRule.waitUntil(WAIT_LIMIT_MILLIS) { composeRule.onAllNodesWithText("Cargando mapa…").fetchSemanticsNodes().isEmpty() }
            composeRule.onNodeWithText("No se pudo cargar el mapa").assertDoesNotExist()
        }
    }

    @Test
    fun draggingMovesTheMapWithTheFinger() {
        openMap()
        // The selected site's label on the map moves with its pin; its other nodes stay.
        val names = composeRule.onAllNodesWithText("Bosque de Piedras de Manzanani")
        val before = names.fetchSemanticsNodes().map { it.boundsInRoot.left }
        // One move a frame, as a finger gives them.
        val map = composeRule.onNodeWithText("© OpenStreetMap")
        map.performTouchInput { down(center) }
        repeat(5) { map.performTouchInput { moveBy(Offset(30f, 0f)) } }
        map.performTouchInput { up() }
        val moved = names.fetchSemanticsNodes().map { it.boundsInRoot.left }.zip(before) { after, start -> after - start }
        assertEquals(listOf(150f), moved.filter { it != 0f }.map { Math.round(it).toFloat() })
    }
}
