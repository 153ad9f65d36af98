package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Built once and shared by every caller.
 */
internal object ComposableSingletonsRegisterScreen {
    /**
     * Content of the register screen's "already have an account" button.
     */
    internal val LoginLinkLabel: @Composable (RowScope.() -> Unit) = { Text("Déjà un compte ? Se connecter") }
}
