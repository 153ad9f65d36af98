/*
 * Renders a dropdown that sets the language field of shared event filters. The button shows the
 * chosen language named in its own language, or the localized all-languages text when no code is
 * set. Tapping the button opens a menu listing a null entry followed by each available locale.
 * Choosing an entry stores a copy of the filters, carrying that locale's language code or null,
 * back into the MutableState and closes the menu.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import java.util.Locale

@Composable
fun LazyItemScope.LanguageFilterItem(
    languageViewModel: LanguageViewModel,
    selectedFilters: MutableState<EventFilters>
) {
    val languages = languageViewModel.availableLanguages
    // Kept across recompositions; both a selection and a dismiss set it back to false.
    var expanded by remember { mutableStateOf(false) }

    // A null entry stands for "all languages"
    val allOptions: List<Locale?> = listOf(null) + languages

    Box(contentAlignment = Alignment.TopStart) {
        val selectedLanguage = selectedFilters.value.language
        // Each locale names itself, so a code of "fr" shows as "français" whatever the device
        // language is.
        val selectedLanguageLabel = selectedLanguage?.let { langCode ->
            val locale = Locale(langCode)
            locale.getDisplayLanguage(locale)
        } ?: stringResource(R.string.all_languages)

        Button(
            onClick = { expanded = true },
        ) { DisplayLangLabel(selectedLanguageLabel) }

        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Each click uses copy, which keeps every other filter field and changes only the
            // language.
            allOptions.forEach { locale ->
                DropdownMenuItem(
                    onClick = {
                        selectedFilters.value = selectedFilters.value.copy(language = locale?.language)
                        expanded = false
                    }
                ) { LanguageMenuItemLabel(locale) }
            }
        }
    }
    Spacer(Modifier.height(8.dp))
}
