package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Built once and shared by every caller.
 */
internal object ComposableSingletonsRegisterScreen {
    internal val lambda1: @Composable (RowScope.() -> Unit) = RegisterScreen1
}
