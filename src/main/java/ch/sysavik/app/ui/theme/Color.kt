/*
 * Holds opaque ARGB colour constants, where the leading FF byte is full alpha; SysavikTheme builds
 * its Material palettes from these.
 */
package ch.sysavik.app.ui.theme

import androidx.compose.ui.graphics.Color

val Purple80: Color = Color(0xFF6F4CB9)
val PurpleGrey80: Color = Color(0xFFCCC2DC)
val Pink80: Color = Color(0xFFEFB8C8)

val Purple40: Color = Color(0xFF6650a4)
val PurpleGrey40: Color = Color(0xFF625b71)
val Pink40: Color = Color(0xFF7D5260)

val Primary: Color = Color(0xFF2C3E50)
val PrimaryVariant: Color = Color(0xFF2F4578)
val OnPrimary: Color = Color(0xFF0D1F43)

val Secondary: Color = Color(0xFFB08E4A)

val Warning: Color = Color(0xFFCC4400)
val Success: Color = Color(0xFF6B8E23)
val Error: Color = Color(0xFF8B0000)

/**
 * Background, Surface, OnBackground and OnSurface feed only the light palette, while OnSecondary
 * feeds both palettes.
 */
val Background: Color = Color(0xFFFFFFFF)
val Surface: Color = Color(0xFFFFFFFF)
val OnSecondary: Color = Color(0xFFFFFFFF)
val OnBackground: Color = Color(0xFF000000)
val OnSurface: Color = Color(0xFF000000)
