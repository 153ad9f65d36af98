/*
 * Drives the circles screens end to end under Robolectric through the Compose rule inherited from
 * AppTest. Each test signs in with a seeded account, opens the circles menu and works through the
 * UI: listing, a circle page with its events, applying, an admin accepting a candidate and
 * inviting by e-mail, an admin action the server refuses, and leaving. Server state a test needs
 * is created inside that test before launch, through direct API calls made with a token. Examples
 * are a pending application or an accepted membership.
 */
package ch.sysavik.app

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CirclesTest : AppTest() {

    /**
     * Callers must already be on the circle list. The test treats the filters label as the sign
     * that the circle page has loaded after the click.
     */
    private fun openCircle(name: String) {
        waitText(name)
        compose.onNodeWithText(name).performClick()
        waitText(s(R.string.filters))
    }

    @Test
    fun listsTheUsersCirclesAndAllCirclesOnDemand() {
        launch("anna@example.org", "Anna-2024")
        menu(R.string.circles)
        waitText("Gourmets de Morges")
        // The default list holds only the user's own circles, so a circle the user is not in must
        // be absent before the all-circles toggle is used.
        assertTrue(compose.onAllNodesWithText("Patrimoine romand").fetchSemanticsNodes().isEmpty())
        compose.onAllNodesWithText(s(R.string.filters))[0].performClick()
        // The switch carries no text of its own, so it is found as the toggleable node that sits
        // beside the all-circles label.
        compose.onNode(isToggleable() and hasAnySibling(hasText(s(R.string.allCircles)))).performClick()
        field(s(R.string.keyword)).performTextInput("Patrimoine")
        compose.onNodeWithText(s(R.string.search)).performClick()
        waitText("Patrimoine romand")
        // The user's own circle must drop out after the keyword search. The reload is
        // asynchronous, so the check polls for up to ten seconds rather than asserting once.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Gourmets de Morges").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun showsACirclePageWithItsEvents() {
        launch("bruno@example.org", "Bruno-2024")
        menu(R.string.circles)
        openCircle("Astronomes du Léman")
        waitText(s(R.string.public_label))
        waitText("Nuit des étoiles")
        compose.onNodeWithText("Nuit des étoiles").performClick()
        // The detail shows the organizer label, then " : ", then the pseudo, so the expected text
        // is built the same way.
        waitText(s(R.string.organizor) + " : anna")
    }

    @Test
    fun appliesToJoinACircle() {
        launch("david@example.org", "David-2024")
        menu(R.string.circles)
        compose.onAllNodesWithText(s(R.string.filters))[0].performClick()
        // Turning on all circles and searching with no keyword lists circles the user has not
        // joined, which is where the apply button appears.
        compose.onNode(isToggleable() and hasAnySibling(hasText(s(R.string.allCircles)))).performClick()
        compose.onNodeWithText(s(R.string.search)).performClick()
        openCircle("Patrimoine romand")
        button(s(R.string.apply_to_circle)).performClick()
        // After applying, the page is expected to show the pending state.
        waitText(s(R.string.pending))
    }

    // A text field in a dialog never gets idle under Robolectric on a screen of the size that the
    // other tests use (robolectric/robolectric#8460): this one runs on Robolectric's default size.
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun anAdminAcceptsACandidateAndInvitesByEmail() {
        launch("anna@example.org", "Anna-2024")
        menu(R.string.circles)
        openCircle("Astronomes du Léman")
        button(s(R.string.members)).performClick()
        waitText("david")
        button(s(R.string.accept)).performClick()
        // The wait ends only when no node with the accept text is left, so the test expects a
        // single pending candidate on this page.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(s(R.string.accept))).fetchSemanticsNodes().isEmpty() }
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        button(s(R.string.invite_member)).performClick()
        compose.onNodeWithText("Adresse e-mail").performTextReplacement("clara@example.org")
        compose.onNodeWithText("Adresse e-mail").performImeAction()
        // The invitation's outcome is read from the latest toast, which must name the invited
        // address.
        eventually { ShadowToast.getTextOfLatestToast()?.contains("clara@example.org") == true }
    }

    @Test
    fun reportsAnAdminActionThatTheServerRefuses() {
        // A freshly registered user applies to circle 1 before launch, so the admin sees a pending
        // candidate.
        post(register("quentin"), "/api/circle/postulate/1")
        launch("anna@example.org", "Anna-2024")
        menu(R.string.circles)
        openCircle("Astronomes du Léman")
        button(s(R.string.members)).performClick()
        field(s(R.string.search)).performTextInput("quentin")
        waitText("quentin")
        // Another admin has refused the candidate meanwhile.
        val token = tokenOf("anna@example.org", "Anna-2024")
        val members = com.google.gson.JsonParser.parseString(get(token, "/api/circle/1/members")).asJsonArray
        // The refuse endpoint takes the membership's link id from the member list, not the user,
        // so the entry is picked by pseudo and its id is read.
        val link = members.map { it.asJsonObject }.first { it["pseudo"].asString == "quentin" }["id"].asInt
        post(token, "/api/circle/1/member/$link/refuse")
        // The accept button is still shown because the screen has not reloaded. The server now
        // refuses the action, and the app must report this in a toast starting with "Erreur".
        button(s(R.string.accept)).performClick()
        eventually { ShadowToast.getTextOfLatestToast()?.startsWith("Erreur") == true }
    }

    @Test
    fun leavesAPrivateCircle() {
        // The admin's token accepts the applicant through the API, so the user starts the UI part
        // as a member of private circle 2.
        val token = tokenOf("bruno@example.org", "Bruno-2024")
        post(tokenOf("clara@example.org", "Clara-2024"), "/api/circle/postulate/2")
        val members = com.google.gson.JsonParser.parseString(get(token, "/api/circle/2/members")).asJsonArray
        val link = members.map { it.asJsonObject }.first { it["pseudo"].asString == "clara" }["id"].asInt
        post(token, "/api/circle/2/member/$link/accept")
        launch("clara@example.org", "Clara-2024")
        menu(R.string.circles)
        openCircle("Gourmets de Morges")
        button(s(R.string.leave_circle)).performClick()
        // Leaving removes the leave button and brings back the apply button, so the page stays on
        // the circle rather than navigating away.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(s(R.string.leave_circle)).fetchSemanticsNodes().isEmpty() }
        waitText(s(R.string.apply_to_circle))
        compose.onNodeWithContentDescription(s(R.string.settings)).assertExists()
    }
}
