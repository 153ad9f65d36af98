package ch.sysavik.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start of the app, as a user starts it: no token is stored, so MainActivity shows the login
 * screen. It prints the texts that the screen shows (the README's start command runs it).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    init { StandIn.start() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheLoginScreen() {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Bienvenue").fetchSemanticsNodes().isNotEmpty() }
        val texts = compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes()
        val shown = mutableListOf<String>()
        fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { shown += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) shown += it.text }
            node.children.forEach(::walk)
        }
        texts.forEach(::walk)
        println("Screen texts: " + shown.joinToString(" | "))
        assertTrue(shown.containsAll(listOf("Connexion", "E-mail", "Créer un compte", "Mot de passe oublié ?")))
    }
}
