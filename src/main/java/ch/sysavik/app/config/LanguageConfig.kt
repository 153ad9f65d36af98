package ch.sysavik.app.config

import java.util.Locale

/**
 * Configuration des langues supportées par l'application.
 */
object LanguageConfig {
    /** Liste des langues disponibles */
    val availableLanguages = listOf(
        Locale.FRENCH,
        Locale.ENGLISH,
        Locale.GERMAN
    )

    /** Langue par défaut */
    val defaultLanguage = Locale.FRENCH
}
