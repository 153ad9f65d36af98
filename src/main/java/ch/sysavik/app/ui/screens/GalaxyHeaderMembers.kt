/*
 * Draws, inside a caller's Row, a small white group icon followed by the circle's member count and
 * a localized label.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R
import ch.sysavik.app.data.model.Circle

@Composable
internal fun RowScope.GalaxyHeaderMembers(
    circle: Circle
) {
    Icon(
        imageVector = Icons.Default.Group,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = Color.White
    )
    // Keeps a fixed 4dp gap between the icon and the count text in the row.
    Spacer(modifier = Modifier.width(4.dp))
    // Count and label form one string, e.g. a memberCount of 12 gives 12, a space, then the
    // members string.
    Text(text = "${circle.memberCount} ${stringResource(R.string.members)}", color = Color.White)
}
