/*
 * Wraps content in a MaterialTheme that takes its shapes from Shapes and its colours from one of
 * two fixed palettes. Among the roles passed, the two palettes share primary, primaryVariant,
 * secondary and their on-colours, and differ only in background, surface and their on-colours. The
 * darkTheme flag defaults to the system dark-mode setting, which is read each time the composable
 * runs, and a caller can pass it to force either palette.
 */
package ch.sysavik.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val DarkBackground: Color = Color.Black
val DarkSurface: Color = Color.DarkGray
val DarkOnBackground: Color = Color.White
val DarkOnSurface: Color = Color.White

private val DarkColorPalette = darkColors(
    primary = Primary,
    primaryVariant = PrimaryVariant,
    secondary = Secondary,
    background = DarkBackground,
    surface = DarkSurface,
    onPrimary = OnPrimary,
    onSecondary = OnSecondary,
    onBackground = DarkOnBackground,
    onSurface = DarkOnSurface
)

private val LightColorPalette = lightColors(
    primary = Primary,
    primaryVariant = PrimaryVariant,
    secondary = Secondary,
    background = Background,
    surface = Surface,
    onPrimary = OnPrimary,
    onSecondary = OnSecondary,
    onBackground = OnBackground,
    onSurface = OnSurface
)

@Composable
fun SysavikTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // For example, darkTheme = true gives a black background with white text, and false gives a
    // white background with black text.
    val colors = if (darkTheme) DarkColorPalette else LightColorPalette

    MaterialTheme(
        colors = colors,
        shapes = Shapes,
        content = content
    )
}
