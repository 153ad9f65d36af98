package ch.sysavik.app

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ch.sysavik.app.utils.TokenProvider
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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

    /** A call to the stand-in as the user of the token, as another user of the app makes it. */
    fun post(token: String, path: String, json: String = "{}"): String =
        OkHttpClient().newCall(Request.Builder().url(StandIn.server.origin + path).header("Authorization", "Bearer $token")
            .post(json.toRequestBody("application/json".toMediaType())).build()).execute().body!!.string()

    /** Registers a new user, pseudo@example.org with the password Pseudo-2024, and returns the user's token. */
    fun register(pseudo: String): String {
        val password = pseudo.replaceFirstChar { it.uppercase() } + "-2024"
        OkHttpClient().newCall(Request.Builder().url(StandIn.server.origin + "/api/register").post(
            """{"email":"$pseudo@example.org","pseudo":"$pseudo","password":"$password","confirmPassword":"$password","language":"fr"}"""
                .toRequestBody("application/json".toMediaType())).build()).execute().use { check(it.code == 200) }
        return tokenOf("$pseudo@example.org", password)
    }

    /** The user's participation in an event, as the participation form sends it; returns its id. */
    fun participate(token: String, event: Int, json: String): Int =
        com.google.gson.JsonParser.parseString(post(token, "/api/participate/$event", json)).asJsonObject["id"].asInt

    fun get(token: String, path: String): String =
        OkHttpClient().newCall(Request.Builder().url(StandIn.server.origin + path).header("Authorization", "Bearer $token").build())
            .execute().body!!.string()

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

    /** Whether a view of the activity (an HTML text, say) shows a text. */
    fun inViews(text: String): Boolean {
        fun find(v: android.view.View): Boolean = (v is android.widget.TextView && v.text.contains(text)) ||
            (v is android.view.ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        var found = false
        scenario.onActivity { found = find(it.window.decorView) }
        return found
    }

    /** Waits in real time for what a request answered on another thread shows. */
    fun eventually(condition: () -> Boolean) {
        repeat(100) {
            compose.waitForIdle()
            if (condition()) return
            Thread.sleep(100)
        }
        throw AssertionError("condition not met")
    }

    /** What the app's HTTP client writes to the log while the steps run. */
    fun httpLog(steps: () -> Unit): String {
        val log = java.io.ByteArrayOutputStream()
        val logger = java.util.logging.Logger.getLogger("okhttp3.OkHttpClient")
        val handler = java.util.logging.StreamHandler(log, java.util.logging.SimpleFormatter()).also(logger::addHandler)
        try { steps() } finally { handler.flush(); logger.removeHandler(handler) }
        return log.toString()
    }

    /** Repeats an action until it goes through: a list that is loaded again replaces its nodes. */
    fun until(action: () -> Unit) = compose.waitUntil(10_000) { runCatching(action).isSuccess }

    /** The vertical list of a screen. */
    val eventList = hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    /** Opens an event of the events list. */
    fun openEvent(title: String) {
        waitText("Visit of Chillon castle")
        until {
            compose.onNode(eventList).performScrollToNode(hasText(title))
            compose.onNodeWithText(title).performClick()
        }
    }

    /** Scrolls the screen's list to a button, then taps it. */
    fun tap(text: String) = until {
        compose.onNode(eventList).performScrollToNode(hasText(text))
        button(text).performClick()
    }

    /** Opens a page through the top bar's title menu, from the events page. */
    fun menu(page: Int) {
        waitText("Visit of Chillon castle")
        compose.onAllNodesWithText(s(R.string.events))[0].performClick()
        compose.onNodeWithText(s(page)).performClick()
    }

    fun button(text: String): SemanticsNodeInteraction =
        compose.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button), useUnmergedTree = false)

    fun field(label: String): SemanticsNodeInteraction = compose.onNode(hasSetTextAction() and hasText(label))

    /** Whether the conversation button of the page shows this unread count. */
    fun hasBadge(count: Int): Boolean =
        compose.onAllNodes(hasText("$count") and hasParent(hasAnySibling(hasContentDescription(s(R.string.conversation)))))
            .fetchSemanticsNodes().isNotEmpty()
}
