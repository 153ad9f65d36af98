package ch.sysavik.app.utils

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import java.util.Locale

@Composable
fun ApplyLocale(selectedLanguage: Locale) {
    val context = LocalContext.current
    // Runs after every successful recomposition, so the process-wide default locale follows the
    // selected language.
    SideEffect {
        // A copy with the selected locale is applied to the context's resources, so the
        // composition's strings follow the selected language.
        val config = Configuration(context.resources.configuration).apply {
            setLocale(selectedLanguage)
        }
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        Locale.setDefault(selectedLanguage)
    }
}

@Composable
fun LocalizedApp(content: @Composable () -> Unit) {
    val languageViewModel: LanguageViewModel = viewModel()
    // Collected as state so a language change recomposes the tree.
    val selectedLanguage by languageViewModel.selectedLanguage.collectAsState()

    // Applique la locale
    ApplyLocale(selectedLanguage)

    // Affiche le contenu une fois la locale appliquée
    content()
}
