package ch.sysavik.app

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ch.sysavik.app.utils.TokenProvider
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/**
 * Starts MainActivity against the stand-in server, as a user does, logged in or not.
 */
abstract class AppTest {
    init { StandIn.start() }

    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var scenario: ActivityScenario<MainActivity>

    /** The user's token, obtained from the stand-in through the app's two login calls. */
    fun tokenOf(email: String, password: String): String {
        val http = OkHttpClient()
        val origin = StandIn.server.origin
        val app = http.newCall(Request.Builder().url("$origin/api/token?apiKey=sysavik-android").build()).execute().body!!.string().trim('"')
        val form = FormBody.Builder().add("email", email).add("password", password).add("token", app).build()
        return http.newCall(Request.Builder().url("$origin/api/connect").post(form).build()).execute().body!!.string().trim('"')
    }

    fun launch(email: String? = null, password: String? = null) {
        if (email != null) TokenProvider(ApplicationProvider.getApplicationContext()).saveToken(tokenOf(email, password!!))
        // No active network: osmdroid then fetches no map tile, so a run talks to this machine only.
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
    }

    fun s(id: Int, vararg args: Any): String {
        var text = ""
        scenario.onActivity { text = it.getString(id, *args) }
        return text
    }

    fun waitText(text: String, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Repeats an action until it goes through: a list that is loaded again replaces its nodes. */
    fun until(action: () -> Unit) = compose.waitUntil(10_000) { runCatching(action).isSuccess }

    fun button(text: String): SemanticsNodeInteraction =
        compose.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button), useUnmergedTree = false)

    fun field(label: String): SemanticsNodeInteraction = compose.onNode(hasSetTextAction() and hasText(label))
}
