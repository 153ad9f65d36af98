/*
 * Draws a 48 dp clickable icon with an optional numeric badge in its top-right corner. The icon
 * button is centred in a Box, and a blue circle holding the count is stacked above it at TopEnd,
 * so the badge overlaps the icon instead of taking layout space. The badge shows only when
 * showBadge is true and badgeCount is above zero. With showBadge true and the default count of 0,
 * or a negative count, no badge is drawn.
 */
package ch.sysavik.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun BlablaIconButtonWithBadge(
    onClick: () -> Unit,
    icon: ImageVector,
    contentDescription: String,
    showBadge: Boolean,
    badgeCount: Int = 0, // Défaut 0 (si non fourni, on ne voit rien)
    modifier: Modifier = Modifier
) {
    // The size is chained after the caller's modifier, so any size the caller already set comes
    // first and takes precedence over 48 dp.
    Box(modifier = modifier.size(48.dp)) {
        IconButton(
            onClick = onClick,
            modifier = Modifier.align(Alignment.Center)
        ) {
            Icon(imageVector = icon, contentDescription = contentDescription)
        }

        // Si 'showBadge' est vrai ET qu'on a un nombre (badgeCount > 0)
        if (showBadge && badgeCount > 0) {
            // The 16 dp circle is moved 4 dp left and 4 dp down from the corner, so it stays
            // inside the box. The count text inside it is shifted up 4 dp, so a count of 7 shows
            // as "7".
            Surface(
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.TopEnd)
                    .offset(x = (-4).dp, y = 4.dp),
                shape = CircleShape,
                color = Color(0xFF2196F3)
            ) {
                // On affiche juste le nombre
                Text(
                    text = badgeCount.toString(),
                    modifier = Modifier
                        .padding(horizontal = 4.dp, vertical = 0.dp)
                        .offset(y = (-4).dp)
                        .defaultMinSize(minWidth = 10.dp),
                    color = Color.White,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
