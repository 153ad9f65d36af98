/*
 * Shows the display-language text in white within a row; a null argument throws, so callers must
 * pass text.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.DisplayLangLabel(displayLangText: String?) {
    Text(displayLangText!!, color = Color.White)
}
