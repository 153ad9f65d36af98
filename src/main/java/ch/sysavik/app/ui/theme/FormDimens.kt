/*
 * Holds shared dp spacing and padding constants in one singleton object.
 */
package ch.sysavik.app.ui.theme

import androidx.compose.ui.unit.dp

object FormDimens {
    val FieldVerticalSpacing = 16.dp
    val HorizontalPadding = 24.dp
    val TopContentPadding = 80.dp
    val BottomContentPadding = 100.dp
}
