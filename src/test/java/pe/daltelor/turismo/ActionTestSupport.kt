/*
 * Helpers for Robolectric UI tests that drive the app as a user would and check the intents its
 * buttons start. intentFrom captures exactly one started activity through the shadow application.
 * The assert* helpers then compare that intent against the expected dial, WhatsApp, Maps or share
 * shape.
 */
package pe.daltelor.turismo

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.SemanticsNodeInteraction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** From Home, opens one of More's entries the way a user does. */
fun AppRule.openFromMore(entry: String) {
    waitForHome()
    onNodeWithContentDescription("Más").performClick()
    onNodeWithText(entry).performClick()
    waitForIdle()
}

/** Scrolls the node into view, taps it and returns the one activity the tap started. */
fun AppRule.intentFrom(node: SemanticsNodeInteraction): Intent {
    val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
    // Clearing first drops activities started by earlier steps, so the next read sees only what
    // this tap started.
    shadowApp.clearNextStartedActivities()
    node.performScrollTo().performClick()
    waitForIdle()
    val started = shadowApp.nextStartedActivity
    assertNotNull("the tap started nothing", started)
    // The second read must be null: a tap that fires two intents fails here rather than leaving
    // one queued for a later check.
    assertNull("the tap started a second activity", shadowApp.nextStartedActivity)
    return started
}

fun assertDial(intent: Intent, phone: String) {
    assertEquals(Intent.ACTION_DIAL, intent.action)
    assertEquals("tel:$phone", intent.dataString)
}

fun assertWhatsApp(intent: Intent, digits: String, name: String) {
    assertEquals(Intent.ACTION_VIEW, intent.action)
    val uri: Uri = intent.data!!
    // Scheme, host and path are compared without the query string, so the prefilled message is
    // checked on its own, as the decoded text parameter.
    assertEquals("https://wa.me/$digits", "${uri.scheme}://${uri.host}${uri.path}")
    assertEquals("Hola, encontré $name en Descubre Grau y quisiera solicitar información.", uri.getQueryParameter("text"))
}

/** The Google Maps app intent (the browser is only the fallback when it is absent). */
fun assertMaps(intent: Intent, geoUri: String) {
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals("com.google.android.apps.maps", intent.`package`)
    assertEquals(geoUri, intent.dataString)
}

/** A chooser around a plain-text ACTION_SEND. */
fun assertShare(intent: Intent, chooserTitle: String, subject: String, text: String) {
    assertEquals(Intent.ACTION_CHOOSER, intent.action)
    assertEquals(chooserTitle, intent.getCharSequenceExtra(Intent.EXTRA_TITLE))
    val sent = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals(Intent.ACTION_SEND, sent.action)
    assertEquals("text/plain", sent.type)
    assertEquals(subject, sent.getStringExtra(Intent.EXTRA_SUBJECT))
    assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT))
}
