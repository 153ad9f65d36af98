package ch.sysavik.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import ch.sysavik.app.utils.LanguageHolder
import ch.sysavik.app.utils.TokenProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    /**
     * performTextInput appends to what a field holds, so this is meant for empty fields. Fields
     * are found by their label text.
     */
    private fun typeLogin(email: String, password: String) {
        field(s(R.string.email)).performTextInput(email)
        field(s(R.string.password_label)).performTextInput(password)
        button(s(R.string.login)).performClick()
    }

    @Test
    fun logsInAndShowsTheEvents() {
        launch()
        waitText(s(R.string.welcome))
        typeLogin("anna@example.org", "Anna-2024")
        waitText("Visit of Chillon castle")
        assertEquals("1", TokenProvider(ApplicationProvider.getApplicationContext()).getUserId())
    }

    @Test
    fun refusesAWrongPasswordAndSendsNothingForAnEmptyField() {
        launch()
        waitText(s(R.string.welcome))
        // Tapping login with both fields empty must raise no toast, showing no failed request was
        // reported.
        button(s(R.string.login)).performClick()
        compose.waitForIdle()
        assertNull(ShadowToast.getTextOfLatestToast())
        typeLogin("anna@example.org", "wrong")
        // waitUntil polls for up to 10 s because the answer arrives on another thread; afterwards
        // no token may be stored.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == s(R.string.connexionFailed) }
        assertEquals(null, TokenProvider(ApplicationProvider.getApplicationContext()).getToken())
    }

    @Test
    fun opensTheForgotPasswordPage() {
        launch()
        waitText(s(R.string.welcome))
        compose.onNodeWithText(s(R.string.forgot_password)).performClick()
        var opened: android.content.Intent? = null
        scenario.onActivity { opened = org.robolectric.Shadows.shadowOf(it).nextStartedActivity }
        assertEquals("${StandIn.server.origin}/forgot-password", opened?.data.toString())
    }

    @Test
    fun registersThenLogsIn() {
        launch()
        waitText(s(R.string.welcome))
        button(s(R.string.create_an_account)).performClick()
        waitText(s(R.string.register_screen_title))
        field(s(R.string.email)).performTextInput("eva@example.org")
        field(s(R.string.pseudo_label)).performTextInput("eva")
        field(s(R.string.password_label)).performTextInput("Eva-20245")
        // The confirmation first differs by its last digit to get the mismatch error. It is then
        // cleared, since typing would append, and retyped to match.
        field(s(R.string.confirm_password_label)).performTextInput("Eva-20246")
        button(s(R.string.register_button)).performClick()
        waitText(s(R.string.error_passwords_do_not_match))
        field(s(R.string.confirm_password_label)).performTextClearance()
        field(s(R.string.confirm_password_label)).performTextInput("Eva-20245")
        button(s(R.string.register_button)).performClick()
        waitText(s(R.string.welcome))
        typeLogin("eva@example.org", "Eva-20245")
        waitText("Visit of Chillon castle")
    }

    @Test
    fun refusesAnEmailAlreadyTaken() {
        launch()
        waitText(s(R.string.welcome))
        button(s(R.string.create_an_account)).performClick()
        waitText(s(R.string.register_screen_title))
        field(s(R.string.email)).performTextInput("bruno@example.org")
        field(s(R.string.pseudo_label)).performTextInput("bruno2")
        field(s(R.string.password_label)).performTextInput("Bruno-2025")
        field(s(R.string.confirm_password_label)).performTextInput("Bruno-2025")
        button(s(R.string.register_button)).performClick()
        waitText(s(R.string.error_invalid_email))
    }

    /**
     * Waits for the events list first, since the settings entry is found by its content
     * description there.
     */
    private fun openSettings() {
        waitText("Visit of Chillon castle")
        compose.onNodeWithContentDescription(s(R.string.settings)).performClick()
        waitText(s(R.string.logout))
    }

    @Test
    fun editsTheProfileAndShowsTheServersFormErrors() {
        // Passing credentials stores a token before the activity starts, so the app opens already
        // logged in.
        launch("clara@example.org", "Clara-2024")
        openSettings()
        button(s(R.string.profile)).performClick()
        waitText("clara@example.org")
        field(s(R.string.pseudo_label)).performTextClearance()
        field(s(R.string.pseudo_label)).performTextInput("anna")
        button(s(R.string.confirm)).performClick()
        // The pseudo "anna" is taken, and the server's French message is shown as sent.
        waitText("Pseudo invalide ou déjà utilisé")
        field(s(R.string.pseudo_label)).performTextClearance()
        field(s(R.string.pseudo_label)).performTextInput("clara2")
        button(s(R.string.confirm)).performClick()
        // The error must disappear before the new pseudo is checked, so the old text cannot
        // satisfy the wait.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Pseudo invalide") == 0 }
        waitText("clara2")
    }

    @Test
    fun changesTheLanguage() {
        launch("david@example.org", "David-2024")
        openSettings()
        // The language button is found by its label, the current language named in itself.
        compose.onNodeWithText("français", substring = true).performClick()
        compose.onNodeWithContentDescription("Change language").performClick()
        compose.onNodeWithText(java.util.Locale.ENGLISH.displayName).performClick()
        waitText("Log out")
        // After the switch, English UI text shows, and both the in-memory holder and the stored
        // preference read "en".
        assertEquals("en", LanguageHolder.currentLanguage)
        assertEquals("en", TokenProvider(ApplicationProvider.getApplicationContext()).getLanguage())
    }

    @Test
    fun logsOut() {
        launch("david@example.org", "David-2024")
        openSettings()
        button(s(R.string.logout)).performClick()
        waitText(s(R.string.welcome))
        // Logging out must clear the stored token and return to the welcome screen.
        assertNull(TokenProvider(ApplicationProvider.getApplicationContext()).getToken())
    }

    @Test
    fun decodesTheUserIdOfAToken() {
        val tokens = TokenProvider(ApplicationProvider.getApplicationContext())
        // URL-safe Base64 without padding, the encoding of JWT segments.
        val enc = java.util.Base64.getUrlEncoder().withoutPadding()
        val payload = enc.encodeToString("""{"userId":42}""".toByteArray())
        // A three-part token with userId 42 gives "42". A token missing its third part, a payload
        // that cannot be decoded, and a payload without userId each give "", with no exception.
        assertEquals("42", tokens.decodeJwtUserId("h.$payload.s"))
        assertEquals("", tokens.decodeJwtUserId("h.$payload"))
        assertEquals("", tokens.decodeJwtUserId("h.%%%.s"))
        assertEquals("", tokens.decodeJwtUserId("h.${enc.encodeToString("{}".toByteArray())}.s"))
    }

    /**
     * Counts every node whose text contains the given text, so 0 means it is shown nowhere.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().size
}
