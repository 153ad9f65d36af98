/*
 * Shows a dialog for choosing the app language, and renders one language as a row with a flag, a
 * radio button and its native name. The dialog reads the language list and the current selection
 * from the view model. It collects the selection as state, so the picker redraws when the
 * selection changes. When a language is picked, it passes the locale and context to the view
 * model, recreates the host activity if there is one, then calls the caller's callback.
 */
package ch.sysavik.app.ui.components

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.AlertDialog
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import coil.compose.rememberAsyncImagePainter
import java.util.Locale

@Composable
fun LanguageSelectorDialog(
    onDismiss: () -> Unit,
    languageViewModel: LanguageViewModel,
    onLanguageSelected: (Locale) -> Unit
) {
    val context = LocalContext.current
    // The safe cast gives null when the context is not an Activity; recreation is then skipped.
    val activity = context as? Activity
    val languages = languageViewModel.availableLanguages
    val currentLanguage by languageViewModel.selectedLanguage.collectAsState()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { },
        text = {
            Column {
                // Order on pick: the view model is updated first, then the activity is recreated,
                // and the callback runs even when the activity is null.
                LanguagePicker(
                    languages = languages,
                    selectedLanguage = currentLanguage,
                    onLanguageSelected = { language ->
                        println("Langue sélectionnée: $language")
                        languageViewModel.changeLanguage(language, context)
                        activity?.recreate()  // Recharge l'activité pour appliquer la nouvelle langue
                        onLanguageSelected(language)
                    }
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onDismiss() }) {
                // The OK button only dismisses; a language change has already been applied on
                // selection.
                Text(stringResource(android.R.string.ok))
            }
        }
    )
}

@Composable
fun LanguageOption(
    language: Locale,
    selected: Boolean,
    onLanguageSelected: (Locale) -> Unit
) {
    // The whole row and the radio button report the same locale.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onLanguageSelected(language) }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This uses Locale equality, which also compares country, so Locale("fr", "CH") falls to
        // the else branch and shows the English flag.
        val flagRes  = when (language) {
            Locale.ENGLISH -> "file:///android_asset/flags/flag_en.svg"
            Locale.FRENCH -> "file:///android_asset/flags/flag_fr.svg"
            Locale.GERMAN -> "file:///android_asset/flags/flag_de.svg"
            else -> "file:///android_asset/flags/flag_en.svg"
        }
        Image(
            painter = rememberAsyncImagePainter(
                flagRes
            ),
            contentDescription = "${language.displayLanguage} flag",
            modifier = Modifier.size(24.dp),  // Taille du drapeau
            contentScale = ContentScale.Crop  // Recadrage du drapeau
        )
        Spacer(modifier = Modifier.width(8.dp))
        RadioButton(
            selected = selected,
            onClick = { onLanguageSelected(language) }
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Names the language in its own locale, so GERMAN shows "Deutsch"; the flag description
        // above uses the default locale.
        Text(language.getDisplayLanguage(language))
    }
}
