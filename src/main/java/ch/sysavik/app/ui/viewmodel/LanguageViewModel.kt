/*
 * Holds the user's chosen locale as a StateFlow and a flag for showing the language dialog.
 * initialize loads the saved choice once from SharedPreferences; until it runs, the device locale
 * is used. changeLanguage saves a new choice and applies it to the default locale, the context's
 * resources, the token provider and LanguageHolder before publishing it. formatDate and formatTime
 * turn raw strings into display text for whatever locale is selected when they are called.
 */
package ch.sysavik.app.ui.viewmodel

import android.content.Context
import android.content.res.Configuration

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel

import ch.sysavik.app.network.RetrofitInstance

import ch.sysavik.app.utils.LanguageHolder
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LanguageViewModel : ViewModel() {

    private val _showLanguageDialog = MutableStateFlow(false)
    val showLanguageDialog: StateFlow<Boolean> = _showLanguageDialog

    /**
     * Read on every call to formatDate and formatTime, so their output follows a language change
     * at once.
     */
    private val _selectedLanguage = MutableStateFlow(Locale.getDefault())
    val selectedLanguage: StateFlow<Locale> = _selectedLanguage.asStateFlow()

    /**
     * Ensures initialize runs once per model; later calls return without reading the preferences
     * again.
     */
    private val _isInitialized = MutableStateFlow(false)
    val isInitialized: StateFlow<Boolean> = _isInitialized.asStateFlow()
    //Get current language state
    val currentLanguage : State<Locale> @Composable get() = selectedLanguage.collectAsState()
    fun getLangCode(): String{
        // Returns only the language part of the locale, for example "de" for Locale.GERMAN.
        return selectedLanguage.value.language
    }
    // Initialize language from stored preferences
    fun initialize(context: Context) {
        if (_isInitialized.value) return

        val prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
        // A stored value is used first; otherwise the device language is used. "fr" applies only
        // when getString returns null.
        val savedLang = prefs.getString("selected_language", Locale.getDefault().language) ?: "fr"
        _selectedLanguage.value = Locale(savedLang)
        _isInitialized.value = true
    }

    fun showLanguageDialog() {
        _showLanguageDialog.value = true
    }

    fun dismissLanguageDialog() {
        _showLanguageDialog.value = false
    }

    // Persist the selected language
    fun saveLanguage(context: Context, language: String) {
        // Save to SharedPreferences
        val prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
        // apply writes in the background, so the value may not be on disk yet when this returns.
        prefs.edit().putString("selected_language", language).apply()
    }

    /**
     * The choice is saved first and published to selectedLanguage last, so observers see the new
     * locale only after the configuration, token provider and LanguageHolder have been updated.
     */
    fun changeLanguage(locale: Locale, context: Context){
        // Save to SharedPreferences
        val language = locale.language
        saveLanguage(context, language)
        // Update configuration
        val config = context.resources.configuration
        Locale.setDefault(locale)
        config.setLocale(locale)
        // Changes the resources of the given context only, so strings loaded from it afterwards
        // follow the new locale.
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        // Update token provider
        RetrofitInstance.tokenProvider?.setLanguageFromLocale(locale)
        LanguageHolder.currentLanguage = language
        // Update state
        _selectedLanguage.value = locale
    }

    /**
     * Another entry point that does exactly what changeLanguage does.
     */
    fun setLanguage(locale: Locale, context: Context) {
        changeLanguage(locale, context)
    }

    // Get available languages
    val availableLanguages: List<Locale>
        get() = listOf(
            Locale.FRENCH,
            Locale.ENGLISH,
            Locale.GERMAN
        )

    /**
     * Formate une date ISO (yyyy-MM-dd…) en date localisée (dd.MM.yyyy, dd/MM/yyyy, yyyy-MM-dd…)
     * selon la langue sélectionnée par l'utilisateur.
     */
    fun formatDate(raw: String?, style: FormatStyle = FormatStyle.MEDIUM): String {
        if (raw.isNullOrBlank()) return ""
        return try {
            val locale = _selectedLanguage.value
            // Text containing 'T' is read as an instant with a zone marker and moved into the
            // device zone. Otherwise it is read as a plain ISO date at midnight. The style and the
            // selected locale then choose the layout.
            val instant: ZonedDateTime = if (raw.contains('T')) {
                Instant.parse(raw)
                    .atZone(ZoneId.systemDefault())
            } else {
                // Assume YYYY-MM-DD: a calendar date, shown as that same day in any zone
                LocalDate.parse(raw)
                    .atStartOfDay(ZoneId.systemDefault())
            }
            DateTimeFormatter.ofLocalizedDate(style)
                .withLocale(locale)
                .format(instant)
        } catch (e: Exception) {
            // Any parse error returns the text before 'T', so a full timestamp still shows its
            // date part unformatted.
            raw.substringBefore('T') // fallback: garder au moins la date brute
        }
    }

    /**
     * Formate une heure (HH:mm:ss ou ISO) en 24h ou 12h selon la locale.
     */
    fun formatTime(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        return try {
            val locale = _selectedLanguage.value
            // With 'T', the string must carry an offset, and its own clock time is kept without
            // zone conversion, unlike formatDate. Without 'T', it is a plain time such as 09:30 or
            // 09:30:00.
            val localTime = if (raw.contains('T')) {
                OffsetDateTime.parse(raw).toLocalTime()
            } else {
                LocalTime.parse(raw)
            }
            // 12h pour "en", 24h pour les autres langues
            val pattern = if (locale.language == "en") "h:mm a" else "HH:mm"
            // For example, 14:05:00 gives 2:05 PM when the language is en and 14:05 otherwise.
            DateTimeFormatter.ofPattern(pattern)
                .withLocale(locale)
                .format(localTime)
        } catch (e: Exception) {
            // Falls back to the first five characters, which keeps the hours and minutes when the
            // string starts with them.
            raw.take(5) // fallback HH:mm brut
        }
    }
}
