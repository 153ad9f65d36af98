/*
 * Labels a language menu entry with the locale's language name in that same language (German gives
 * "Deutsch"), or the all-languages string for a null locale.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import ch.sysavik.app.R

import java.util.Locale

@Composable
internal fun RowScope.LanguageMenuItemLabel(locale: Locale?) {
    Text(
        locale?.getDisplayLanguage(locale) ?: stringResource(R.string.allLanguages)
    )
}
