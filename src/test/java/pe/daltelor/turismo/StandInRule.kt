package pe.daltelor.turismo

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource
import pe.daltelor.turismo.stubs.StandInServer

/**
 * Runs the stand-in servers from stubs/ around a test and points the app's settings at them.
 *
 * It also clears the Application that AndroidViewModelFactory keeps in a static: under Robolectric,
 * where each test gets a new Application, a later test's MainViewModel would otherwise read an
 * earlier test's preferences and location manager.
 */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        server = StandInServer().start()
    }

    override fun after() {
        finishMainLooperWork()
        server.stop()
    }
}
