package ch.sysavik.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff

/**
 * The eye icons of the password field.
 */
object LucideIcons {
    val Eye = Icons.Default.Visibility
    val EyeOff = Icons.Default.VisibilityOff
}
