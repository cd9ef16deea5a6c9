package pe.daltelor.turismo

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pe.daltelor.turismo.model.DeviceLocationState

/** Job 6: the map's category and radius filters, a denied permission, and the selected site's actions. */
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
}
