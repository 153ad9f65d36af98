/*
 * Renders a language filter as a button that opens a dropdown of languages, and writes the chosen
 * language code into the caller's shared EventFilters state. The menu's open flag is local
 * remembered state, while the selected language lives in the MutableState the caller owns, so
 * anything else reading those filters sees the change on the next recomposition.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import java.util.Locale

@Composable
private fun LazyItemScope.CircleFilterSectionItem(
    languageViewModel: LanguageViewModel,
    selectedFilters: MutableState<EventFilters>
) {
    // Remembered so the menu does not snap back to closed each time this item recomposes.
    val expandedLang = remember { mutableStateOf(false) }
    // A null entry stands for "all languages"
    val supportedLanguages: List<Locale?> = listOf<Locale?>(null) + languageViewModel.availableLanguages
    Box {
        // The stored code is shown in its own language, e.g. "de" becomes "Deutsch"; a null code
        // falls back to the all-languages string.
        val currentLangLabel = selectedFilters.value.language?.let { Locale(it).getDisplayLanguage(Locale(it)) } ?: stringResource(R.string.allLanguages)
        Button(onClick = { expandedLang.value = true }) { Text(currentLangLabel) }
        DropdownMenu(expanded = expandedLang.value, onDismissRequest = { expandedLang.value = false }) {
            supportedLanguages.forEach { locale ->
                DropdownMenuItem(onClick = {
                    selectedFilters.value = selectedFilters.value.copy(language = locale?.language)
                    expandedLang.value = false
                }) {
                    Text(locale?.getDisplayLanguage(locale) ?: stringResource(R.string.allLanguages))
                }
            }
        }
    }
    Spacer(Modifier.height(8.dp))
}
