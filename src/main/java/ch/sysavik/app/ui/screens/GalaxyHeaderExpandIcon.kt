/*
 * Shows a collapse arrow while the shared expanded flag is true and an expand arrow otherwise,
 * tinted with the theme's onSurface colour; reading expanded.value makes the icon recompose
 * whenever the flag flips.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun GalaxyHeaderExpandIcon(
    expanded: MutableState<Boolean>
) {
    Icon(
        imageVector = if (expanded.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
        contentDescription = null,
        tint = MaterialTheme.colors.onSurface
    )
}
