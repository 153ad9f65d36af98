package ch.sysavik.app

import ch.sysavik.stubs.StandInServer
import java.io.File

/**
 * The stand-in server for the whole test run, on a free port of this machine. The app's URLs
 * point at it through the system property sysavik.api.origin, which must be set before the app's
 * first request (its Retrofit clients keep their base URL).
 */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer(File("stubs/seed.json")).start().also { System.setProperty("sysavik.api.origin", it.origin) }
    }

    fun start(): StandInServer = server
}
