/*
 * Opens a site from the Explorar list and checks its detail screen, its photo viewer, and the
 * state shown once the site is no longer published. The server here is a StandInServer over a
 * TemporaryFolder copy of stubs/data, so a test can edit the JSON that later fetches read without
 * touching stubs/data itself. The rules run in order: the folder is created first, then the server
 * starts on the copy, then the compose rule launches MainActivity; teardown runs in reverse, so
 * the activity finishes before the server stops. openSite waits for Home, the five-item list and
 * the detail's about section before a test goes on.
 */
package pe.daltelor.turismo

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pe.daltelor.turismo.stubs.StandInServer

/** Job 5: a site's detail with its fields and photos, and the not-found state. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SiteDetailTest {
    @get:Rule(order = 0)
    val data = TemporaryFolder()

    /** The stand-in serving a copy of stubs/data, so a test can change what the server publishes. */
    @get:Rule(order = 1)
    val standIn = object : ExternalResource() {
        lateinit var server: StandInServer

        override fun before() {
            // The relative path resolves against the test's working directory, and overwrite
            // replaces any files the folder already holds.
            File("stubs/data").copyRecursively(data.root, overwrite = true)
            // The server is given the copy's root, so edits to those files reach the next fetch.
            server = StandInServer(data.root).start()
        }

        override fun after() {
            finishMainLooperWork()
            server.stop()
        }
    }

    @get:Rule(order = 3)
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun openSite(name: String) {
        composeRule.waitForHome()
        composeRule.onNodeWithContentDescription("Explorar").performClick()
        // Five published sites before any edit; the second test expects four after unpublishing
        // one.
        composeRule.waitForText("5 resultados")
        composeRule.onNodeWithText(name).performClick()
        composeRule.waitForText("Sobre el lugar")
    }

    @Test
    fun showsFieldsAndPhotosOfTheSite() {
        openSite("Laguna de Lliullita")
        // Each of these texts must match exactly one node.
        listOf(
            "LAGUNA ALTOANDINA", "Laguna de Lliullita", "Naturaleza", "Mamara",
            "Espejo de agua rodeado de pajonales y vicuñas.",
            "Laguna altoandina rodeada de pajonales, con aves y vicuñas en los alrededores. Ideal para caminatas tranquilas.",
            "Lleva abrigo y agua: el clima cambia rápido.",
            "4350 m s. n. m.", "Trocha carrozable desde Mamara", "Todo el día", "Mayo a octubre", "Libre",
            "Caminata", "Fotografía", "Observación de aves",
            "Mamara, Grau, Apurímac", "Fuente: Municipalidad Provincial de Grau", "Información verificada",
            "Galería", "2",
        ).forEach { composeRule.onNodeWithText(it).assertExists() }

        // The photos come from the stand-in; the cover (isCover, though listed second) comes first.
        composeRule.waitUntil(WAIT_LIMIT_MILLIS) {
            // The wait ends once a node with this description exists.
            composeRule.onAllNodesWithContentDescription("Orilla norte").fetchSemanticsNodes().isNotEmpty()
        }
        val cover = composeRule.onNodeWithText("Vista panorámica").fetchSemanticsNode().positionInRoot
        val second = composeRule.onNodeWithText("Orilla norte").fetchSemanticsNode().positionInRoot
        // The gallery is a row, so the smaller x belongs to the photo drawn first.
        assertTrue(cover.x < second.x)

        // performScrollTo only scrolls the gallery's row, so bring the page's end into view first.
        composeRule.onNodeWithText("Ubicación").performScrollTo()
        // Tapping a photo opens the viewer on that photo.
        composeRule.onNodeWithText("Orilla norte").performClick()
        // The viewer counts from one, so the second photo shows 2/2.
        composeRule.onNodeWithText("2/2").assertExists()
        composeRule.onNodeWithText("Fuente visual: Descubre Grau · contenido administrado").assertExists()
        composeRule.onNodeWithContentDescription("Cerrar").performClick()
        // The counter is gone, so the viewer has closed.
        composeRule.onNodeWithText("2/2").assertDoesNotExist()
    }

    @Test
    fun siteGoneAfterARefreshShowsNotFound() {
        openSite("Laguna de Lliullita")
        // The edit goes to the copy the server reads, not to stubs/data.
        val file = File(data.root, "attractions.json")
        val attractions = JSONArray(file.readText())
        for (index in 0 until attractions.length()) {
            val item = attractions.getJSONObject(index)
            // Only the entry with this slug is flagged unpublished; every other entry keeps its
            // values.
            if (item.getString("slug") == "laguna-lliullita") item.put("published", false)
        }
        // JSONArray holds the edit in memory until it is written back here.
        file.writeText(attractions.toString())

        // The refresh is started directly on the view model while the detail stays open.
        composeRule.viewModel.refreshContent()
        // The open detail turns into the not-found state once the refreshed data lacks its site.
        composeRule.waitForText("Atractivo no disponible")
        composeRule.onNodeWithText("Es posible que se haya retirado de la guía.").assertExists()
        composeRule.onNodeWithText("Volver").performClick()
        // The list has one site fewer after the refresh.
        composeRule.waitForText("4 resultados")
    }
}
