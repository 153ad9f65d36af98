/*
 * Shows the circle's visibility inside a caller's Row as localized text, using the public label
 * when isPublic is true and the private label otherwise.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ch.sysavik.app.R
import ch.sysavik.app.data.model.Circle

@Composable
internal fun RowScope.GalaxyHeaderPublicLabel(
    circle: Circle
) {
    Text(
        if (circle.isPublic) stringResource(R.string.public_label) else stringResource(R.string.private_label)
    )
}
