/*
 * Covers circle conversations and the discussions list. It sends and deletes a message, sends a
 * text with an image returned through a faked gallery result, follows read marks with their unread
 * counts and badge, and opens a discussion from the list. Message bodies are checked with inViews,
 * not through the Compose tree. Every check that waits on the server or on recomposition is
 * wrapped in eventually.
 */
package ch.sysavik.app

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessagesTest : AppTest() {

    /**
     * Opens a circle from the menu and waits for the members label that marks its page. It runs
     * onCirclePage while that page is shown, then opens the conversation and waits for the message
     * field. The hook lets a test check the circle page before it is left.
     */
    private fun openCircleChat(name: String, onCirclePage: () -> Unit = {}) {
        menu(R.string.circles)
        waitText(name)
        compose.onNodeWithText(name).performClick()
        waitText(s(R.string.members))
        onCirclePage()
        compose.onNodeWithContentDescription(s(R.string.conversation)).performClick()
        waitText(s(R.string.writeMessage))
    }

    @Test
    fun sendsAndDeletesAMessageInACircleConversation() {
        launch("anna@example.org", "Anna-2024")
        openCircleChat("Astronomes du Léman")
        eventually { inViews("Qui vient samedi ?") }
        field(s(R.string.writeMessage)).performTextInput("Rendez-vous à 20 h")
        compose.onNodeWithContentDescription(s(R.string.send)).performClick()
        eventually { inViews("Rendez-vous à 20 h") }
        // The first delete button is pressed; the test expects it to belong to the message just
        // sent.
        compose.onAllNodesWithContentDescription(s(R.string.deleteMessage))[0].performClick()
        eventually { ShadowToast.getTextOfLatestToast() == s(R.string.message_deleted) }
        // Deletion is confirmed twice, first by the toast and then by the text leaving the views.
        eventually { !inViews("Rendez-vous à 20 h") }
    }

    @Test
    fun sendsATextWithAnImage() {
        launch("bruno@example.org", "Bruno-2024")
        openCircleChat("Gourmets de Morges")
        val image = java.io.File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "photo.png")
        // The placeholder image is read relative to the working directory and copied into the
        // app's cache, so a file URI can point at it.
        image.writeBytes(java.io.File("stubs/placeholder.png").readBytes())
        compose.onNodeWithContentDescription(s(R.string.galleryImageSelector)).performClick()
        // The gallery button starts an activity for result. The test takes that started intent
        // from the shadow activity and answers it with RESULT_OK and the file's URI, as a picker
        // would.
        scenario.onActivity {
            val picker = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(picker.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(image)))
        }
        field(s(R.string.writeMessage)).performTextInput("Le menu")
        compose.onNodeWithContentDescription(s(R.string.send)).performClick()
        eventually { inViews("Le menu") }
        // Another member's token reads the conversation from the server; an /uploads/ path there
        // shows the image was uploaded with the text.
        assertTrue(get(tokenOf("anna@example.org", "Anna-2024"), "/api/conversation/circle/2").contains("/uploads/"))
    }

    @Test
    fun marksAMessageReadAndTheUnreadCountsFollow() {
        launch("anna@example.org", "Anna-2024")
        // Before the conversation opens, the circle page must show a badge for one unread message.
        openCircleChat("Astronomes du Léman") { eventually { hasBadge(1) } }
        eventually { compose.onAllNodesWithText(s(R.string.unread_messages_count, 1)).fetchSemanticsNodes().isNotEmpty() }
        eventually { compose.onAllNodesWithContentDescription(s(R.string.markAsRead)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(s(R.string.markAsRead)).performClick()
        // After the press, the button turns into mark as unread, and the count of one unread
        // message goes away.
        eventually { compose.onAllNodesWithContentDescription(s(R.string.markAsUnread)).fetchSemanticsNodes().isNotEmpty() }
        eventually { compose.onAllNodesWithText(s(R.string.unread_messages_count, 1)).fetchSemanticsNodes().isEmpty() }
        // Back on the circle page, the conversation's badge follows the read mark.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitText(s(R.string.members))
        eventually { !hasBadge(1) }
    }

    @Test
    fun listsTheDiscussionsAndOpensOne() {
        launch("bruno@example.org", "Bruno-2024")
        menu(R.string.discussions)
        waitText("Gourmets de Morges")
        // The discussions list must show one unread message.
        waitText(s(R.string.unread_messages_count, 1))
        compose.onNodeWithText("Astronomes du Léman").performClick()
        waitText(s(R.string.writeMessage))
        eventually { inViews("Moi, avec mon télescope.") }
        // The opened conversation still offers mark as read, so opening it does not mark the
        // message read by itself.
        assertTrue(compose.onAllNodesWithContentDescription(s(R.string.markAsRead)).fetchSemanticsNodes().isNotEmpty())
    }
}
