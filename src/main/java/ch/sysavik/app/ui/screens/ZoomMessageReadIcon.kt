/*
 * Draws a message's read-state icon with the same logic as MessageItemReadIcon. A read message
 * gets a green Visibility icon, and an unread message gets a gray VisibilityOff icon.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import ch.sysavik.app.R
import ch.sysavik.app.data.model.Message

class ZoomMessageReadIcon(private val message: Message) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val icon = if (message.isRead) Icons.Default.Visibility else Icons.Default.VisibilityOff
        // The content description names the opposite state, so screen readers announce the action
        // that toggling would take.
        val iconText = if (message.isRead) {
            stringResource(R.string.markAsUnread)
        } else {
            stringResource(R.string.markAsRead)
        }
        Icon(
            imageVector = icon,
            contentDescription = iconText,
            tint = if (message.isRead) Color.Green else Color.Gray
        )
    }
}
