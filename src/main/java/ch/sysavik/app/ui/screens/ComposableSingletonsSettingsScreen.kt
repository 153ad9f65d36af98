/*
 * Holds the contents of two settings buttons as shared row-scoped lambdas. Each one lays out a
 * white icon, an 8 dp gap and a white label from string resources, in row order.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Logout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R

internal object ComposableSingletonsSettingsScreen {
    internal val ProfileButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.AccountCircle,
            contentDescription = null,
            tint = Color.White
        )
        // Because the lambda runs in RowScope, this fixed spacer sets the horizontal distance
        // between the icon and the label.
        Spacer(Modifier.width(8.dp))
        Text(text = stringResource(id = R.string.profile), color = Color.White)
    }

    /**
     * Uses the same layout as ProfileButtonContent with the logout icon and string, so a spacing
     * change has to be made in both.
     */
    internal val LogoutButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(Icons.Default.Logout, contentDescription = null, tint = Color.White)
        Spacer(Modifier.width(8.dp))
        Text(text = stringResource(id = R.string.logout), color = Color.White)
    }
}
