package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Built once and shared by every caller; the fixed key ties this lambda to its composition state.
 */
internal object ComposableSingletonsRegisterScreen {
    internal val lambda1: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
        key = -567400010,
        tracked = false,
        block = RegisterScreen1
    ) as (@Composable RowScope.() -> Unit)
}
