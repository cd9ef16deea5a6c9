package pe.daltelor.turismo

import org.junit.rules.ExternalResource
import pe.daltelor.turismo.stubs.StandInServer

/** Runs the stand-in servers from stubs/ around a test and points the app's settings at them. */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer().start()
    }

    override fun after() {
        server.stop()
    }
}
