/*
 * Holds two icon composables as shared values, so screens pass one lambda instance instead of
 * creating a new one on each recomposition.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsRideConsultScreen {
    /**
     * Draws a white check mark. The null content description marks it as decorative for
     * accessibility.
     */
    internal val AcceptedIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Check,
            contentDescription = null,
            tint = Color.White
        )
    }

    internal val RejectedIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = null,
            tint = Color.White
        )
    }
}
