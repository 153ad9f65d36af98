/*
 * Runs once at application start. It hands a TokenProvider to RetrofitInstance and loads the
 * osmdroid map settings.
 */
package ch.sysavik.app.data.model

import android.app.Application
import android.util.Log
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.utils.TokenProvider
import org.osmdroid.config.Configuration

class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()

        // Initialize token provider
        val tokenProvider = TokenProvider(this)
        // Registered once here, so one provider serves the whole process.
        RetrofitInstance.initTokenProvider(tokenProvider)
        Log.d("TokenProvider", "✅ TokenProvider initialisé dans MyApp avec langue: ${tokenProvider.getLanguage()}")

        // Initialize OSM configuration
        val prefs = getSharedPreferences("osmdroid", MODE_PRIVATE)
        // Loads osmdroid settings from the private "osmdroid" preferences file.
        Configuration.getInstance().load(this, prefs)
        // The package name becomes the HTTP user agent for map tile downloads.
        Configuration.getInstance().userAgentValue = packageName
    }
}
