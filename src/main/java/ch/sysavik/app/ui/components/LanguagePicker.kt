/*
 * Shows a language icon button that opens a dropdown listing the given locales by display name;
 * picking one passes it to the callback and closes the menu. Only the open or closed flag is kept
 * here.
 */
package ch.sysavik.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import java.util.Locale

/**
 * Language picker implemented as a compact dropdown menu.
 * Accepts a list of supported [Locale] options and notifies the caller when a locale is selected.
 */
@Composable
fun LanguagePicker(
    languages: List<Locale>,
    selectedLanguage: Locale,
    onLanguageSelected: (Locale) -> Unit,
) {
    // remember keeps the flag across recompositions; without it each recomposition would reset the
    // menu to closed.
    var expanded by remember { mutableStateOf(false) }

    Box(contentAlignment = Alignment.TopStart) {
        // Tapping the icon while the menu is open closes it.
        IconButton(onClick = { expanded = !expanded }) {
            Icon(
                imageVector = Icons.Filled.Language,
                contentDescription = "Change language",
            )
        }

        // Outside taps or back press clear the flag so it matches the dismissed menu.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // An empty list yields an empty menu; duplicates appear twice.
            languages.forEach { locale ->
                DropdownMenuItem(
                    onClick = {
                        onLanguageSelected(locale)
                        expanded = false
                    },
                ) {
                    // The name is rendered in the default display locale, e.g. Locale.GERMAN shows
                    // "German" on an English device.
                    Text(locale.displayName)
                }
            }
        }
    }
}
