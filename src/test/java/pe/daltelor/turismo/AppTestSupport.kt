package pe.daltelor.turismo

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pe.daltelor.turismo.model.ContentSyncState

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** How long any test waits for the app to reach a state; a wait ends as soon as its condition holds. */
const val WAIT_LIMIT_MILLIS = 60_000L

/** Waits until a node with this text (substring) exists. */
fun AppRule.waitForText(text: String) {
    waitUntil(WAIT_LIMIT_MILLIS) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits for the launch screen to give way and for the stand-in's attractions to reach Home. */
fun AppRule.waitForHome() {
    waitUntil(WAIT_LIMIT_MILLIS) { onAllNodesWithText("DESCUBRE GRAU").fetchSemanticsNodes().isEmpty() }
    waitForText("desde el servidor")
}

val AppRule.viewModel: MainViewModel
    get() = ViewModelProvider(activity)[MainViewModel::class.java]

/** The six sections' sync states: sites, routes, gastronomy, lodging, events, useful services. */
internal val MainViewModel.syncStates: List<ContentSyncState>
    get() = listOf(contentSyncState, routeSyncState, gastronomySyncState, accommodationSyncState, eventSyncState, usefulServiceSyncState)

/** Waits until every section's fetch has ended (idling the main looper, where results are posted). */
internal fun ComposeTestRule.waitForSync(viewModel: MainViewModel) = waitUntil(WAIT_LIMIT_MILLIS) {
    shadowOf(Looper.getMainLooper()).idle()
    viewModel.syncStates.none { it == ContentSyncState.SYNCING }
}

/**
 * Runs what a test left queued on the main looper before Robolectric drops the queue. Compose's main
 * dispatcher is one for the whole JVM: a dispatch dropped with the queue leaves it waiting for that
 * dispatch for good, and later tests' state changes never reach the screen.
 */
internal fun finishMainLooperWork() = shadowOf(Looper.getMainLooper()).idle()

/** Makes a fresh fix at this point the device's current one. */
internal fun simulateFix(latitude: Double, longitude: Double) {
    val fix = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 12f
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }
    val application = RuntimeEnvironment.getApplication()
    shadowOf(application.getSystemService(LocationManager::class.java)).simulateLocation(fix)
}

/** Grants fine location and makes a fresh fix there. */
internal fun grantLocationWithFix(latitude: Double, longitude: Double) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    simulateFix(latitude, longitude)
}
