/*
 * The settings screen, with three full-width buttons: open the profile, open the language dialog,
 * and log out through the caller's callback. The current language and the dialog's visibility are
 * collected from the activity-scoped LanguageViewModel. The dialog is drawn only while
 * showLanguageDialog is true, and both of its callbacks just dismiss it; the dialog itself
 * receives the view model.
 */
package ch.sysavik.app.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.ui.components.LanguageSelectorDialog
import ch.sysavik.app.ui.components.ScreenContainer
import ch.sysavik.app.ui.viewmodel.LanguageViewModel

/**
 * The language is changed on the activity's LanguageViewModel, the one MainActivity observes, not
 * on one scoped to this destination.
 */
@Composable
fun SettingsScreen(navController: NavHostController, onLogOut: () -> Unit) {
    // The screen must be hosted directly by a ComponentActivity, or this cast fails.
    val languageViewModel: LanguageViewModel = viewModel(LocalContext.current as ComponentActivity)
    val selectedLanguage by languageViewModel.selectedLanguage.collectAsState()
    val showDialog by languageViewModel.showLanguageDialog.collectAsState()

    ScreenContainer(languageViewModel, navController, topBarTitle = stringResource(R.string.settings), background = R.drawable.profile_background) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The route "profile" must be registered in the NavHost this controller drives.
            Button(onClick = { navController.navigate("profile") }, modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsSettingsScreen.ProfileButtonContent)
            Button(onClick = { languageViewModel.showLanguageDialog() }, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.Language, contentDescription = null, tint = Color.White)
                // getDisplayLanguage with the locale itself names the language in that language;
                // French shows " français", which is the text the language test taps.
                DisplayLangLabel(" " + selectedLanguage.getDisplayLanguage(selectedLanguage))
            }
            // Logging out is left entirely to the caller; this screen clears nothing itself.
            Button(onClick = onLogOut, modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsSettingsScreen.LogoutButtonContent)
        }
    }
    // Drawn after the ScreenContainer, outside its content, so the dialog is not laid out inside
    // the padded column.
    if (showDialog) {
        LanguageSelectorDialog(
            onDismiss = { languageViewModel.dismissLanguageDialog() },
            languageViewModel = languageViewModel,
            onLanguageSelected = { languageViewModel.dismissLanguageDialog() }
        )
    }
}
