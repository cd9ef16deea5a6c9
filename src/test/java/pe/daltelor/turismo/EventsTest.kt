/*
 * Runs the events agenda end to end on a device whose default zone is UTC+14, far from the Lima
 * times the events carry. It checks that date badges and ranges keep the event's own offset, and
 * that category chips and text search narrow the three upcoming events. It then checks that each
 * of the detail screen's calendar, Maps, call, WhatsApp and share buttons starts one intent with
 * the expected data. TimeZone.setDefault is JVM-wide, so the zone is swapped before each test and
 * put back after it.
 */
package pe.daltelor.turismo

import android.content.Intent
import android.provider.CalendarContract
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class EventsTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<MainActivity>()

    private val deviceZone = TimeZone.getDefault()

    // A device at UTC+14, where every stand-in start (morning in Lima) already falls on the next day.
    @Before
    fun farEastDevice() = TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"))

    /**
     * Without this, the UTC+14 default would carry over into later tests in the same JVM.
     */
    @After
    fun restoreZone() = TimeZone.setDefault(deviceZone)

    /**
     * Checks all three known event names at once: each expected one appears exactly once and every
     * other one is absent, so a filter that lets an extra event through fails.
     */
    private fun assertListed(vararg expected: String) {
        listOf("Fiesta Patronal de Chuquibambilla", "Feria Agropecuaria de Grau", "Festival del Queso Andino").forEach { name ->
            composeRule.onAllNodesWithText(name).assertCountEquals(if (name in expected) 1 else 0)
        }
    }

    /**
     * Requires a single node carrying name, day and month together, so one card's badge cannot
     * pass for another card's.
     */
    private fun assertBadge(name: String, day: String, month: String) {
        composeRule.onNode(hasText(name) and hasText(day) and hasText(month)).assertExists()
    }

    @Test
    fun filtersSearchLimaBadgesAndDetailActions() {
        composeRule.openFromMore("Agenda")
        // The 2025 carnival is over and the draft is unpublished.
        composeRule.waitForText("3 próximos eventos desde servidor")
        // At UTC+14, 10:00 in Lima (15:00Z) is already 05:00 on the 25th, so a "24" shows the
        // badge uses the event's offset, not the device zone.
        assertBadge("Fiesta Patronal de Chuquibambilla", "24", "JUL.")
        assertBadge("Festival del Queso Andino", "20", "MAR.")
        assertBadge("Feria Agropecuaria de Grau", "01", "MAY.")
        composeRule.onNodeWithText("24 de julio · 10:00 → 27 jul.").assertExists()

        composeRule.onNodeWithText("Fiestas").performClick()
        assertListed("Fiesta Patronal de Chuquibambilla")
        composeRule.onNodeWithText("Cultura").performClick()
        assertListed("Festival del Queso Andino")
        composeRule.onNodeWithText("Ferias").performClick()
        assertListed("Feria Agropecuaria de Grau")
        // Ferias is still selected, and "queso" matches nothing in it, which shows that the
        // category and text filters combine.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("queso")
        composeRule.onNodeWithText("No encontramos eventos").assertExists()
        composeRule.onNodeWithText("Todos").performClick()
        assertListed("Festival del Queso Andino")
        // The venue is searched too.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("PLAZA DE ARMAS")
        assertListed("Fiesta Patronal de Chuquibambilla")
        composeRule.onNodeWithText("Fiesta Patronal de Chuquibambilla").performClick()

        composeRule.waitForText("Sobre el evento")
        // The end reads 22:00 on 27 jul. in Lima time; the calendar extra below holds the same
        // instant as 03:00Z on the 28th.
        composeRule.onNodeWithText("24 jul. 2036 · 10:00 – 27 jul. · 22:00").assertExists()
        val calendar = composeRule.intentFrom(composeRule.onNodeWithText("Recordarme en Calendario"))
        assertEquals(Intent.ACTION_INSERT, calendar.action)
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.data)
        assertEquals("Fiesta Patronal de Chuquibambilla", calendar.getStringExtra(CalendarContract.Events.TITLE))
        // 2036-07-24T10:00-05:00 is 15:00Z, so the begin time is fixed by the offset in the data
        // even with the device at UTC+14.
        assertEquals(2100524400000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)) // 2036-07-24T15:00Z
        assertEquals(2100826800000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)) // 2036-07-28T03:00Z
        assertEquals("Plaza de Armas de Chuquibambilla", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        // The geo URI carries the point twice: once as the map center, and once in q with the
        // percent-encoded name in parentheses as the pin label.
        assertMaps(
            composeRule.intentFrom(composeRule.onNodeWithText("Abrir en Google Maps")),
            "geo:-14.1046,-72.7072?q=-14.1046,-72.7072(Fiesta%20Patronal%20de%20Chuquibambilla)",
        )
        assertDial(composeRule.intentFrom(composeRule.onNodeWithText("Llamar")), "083321300")
        assertWhatsApp(
            composeRule.intentFrom(composeRule.onNodeWithText("WhatsApp")),
            "51955111222",
            "Fiesta Patronal de Chuquibambilla",
        )
        // The expected text has no Ingreso line, so this event has no admission; Lugar comes
        // before Teléfono because that is the order in which shareEvent appends them.
        assertShare(
            composeRule.intentFrom(composeRule.onNodeWithContentDescription("Compartir")),
            chooserTitle = "Compartir evento",
            subject = "Fiesta Patronal de Chuquibambilla",
            text = "Fiesta Patronal de Chuquibambilla · Chuquibambilla, Grau, Apurímac\n\n" +
                "Lugar: Plaza de Armas de Chuquibambilla\nTeléfono: 083321300\n\n" +
                "Procesión, danzas y corrida de toros en honor al santo patrón de la ciudad.\n\nDescubre Grau",
        )
    }
}
