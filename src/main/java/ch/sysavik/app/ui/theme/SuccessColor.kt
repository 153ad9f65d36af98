package ch.sysavik.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The same colour as Success, under the name that the screens import.
 */
val success: Color = Success
