package ch.sysavik.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel pour gérer les paramètres de l'application comme la langue sélectionnée
 */
class AppSettingsViewModel : ViewModel() {
    // StateFlow pour suivre la langue actuelle
    private val _language = MutableStateFlow("fr") // Par défaut en français
    val language: StateFlow<String> = _language

    /**
     * Any string is stored as is; setting the current value again emits nothing to collectors.
     */
    fun setLanguage(lang: String) {
        _language.value = lang
    }
}
