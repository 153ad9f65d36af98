/*
 * Wraps the Material Button so that every call gets white content over the resolved background.
 * When an icon is given it comes first, followed by an 8 dp gap and then the label.
 */
package ch.sysavik.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The app's button. Its callers name the label text, title or label, and its colour color or
 * containerColor; the first one given is used.
 */
@Composable
fun BlablaButton(
    onClick: () -> Unit,
    text: String? = null,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color? = null,
    title: String? = null,
    label: String? = null,
    containerColor: Color? = null,
    icon: (@Composable () -> Unit)? = null
) {
    // The colour chain falls back to the theme's primary colour, so a caller that passes no colour
    // still gets a filled button.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = color ?: containerColor ?: MaterialTheme.colors.primary,
            contentColor = Color.White
        )
    ) {
        // The 8 dp spacer is added only with an icon, so a text-only button has no leading gap.
        if (icon != null) {
            icon()
            Spacer(Modifier.width(8.dp))
        }
        // When text, title and label are all null, the button shows an empty label instead of
        // failing.
        Text(text ?: title ?: label ?: "")
    }
}
