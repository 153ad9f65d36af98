/*
 * Switches a Context to another locale in three ways. wrap returns this wrapper around a
 * configuration context for the new locale. updateLocale returns a plain configuration context for
 * a language code. setAppLocale writes the locale into the application's resource configuration
 * and restarts the activity. Each method also changes a process-wide default.
 */
package ch.sysavik.app.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.LocaleList
import android.util.Log
import java.util.Locale

class LocaleContextWrapper(base: Context) : ContextWrapper(base) {

    companion object {
        fun wrap(context: Context, newLocale: Locale): ContextWrapper {
            // This edits the context's own configuration object in place, while the other two
            // methods edit a copy.
            val config = context.resources.configuration.apply {
                setLocale(newLocale)
            }

            // Crée un LocaleList avec la nouvelle langue définie comme la locale par défaut
            val localeList = LocaleList(newLocale).also {
                LocaleList.setDefault(it)
            }

            // Met à jour la configuration avec la nouvelle LocaleList
            config.setLocales(localeList)

            Log.d("LocaleContextWrapper", "Wrapped context with locale: $newLocale")

            // Applique la configuration mise à jour au contexte
            val contextWithLocale = context.createConfigurationContext(config)
            return LocaleContextWrapper(contextWithLocale)
        }

        /**
         * The passed context keeps its configuration; only the returned context uses the new
         * language.
         */
        fun updateLocale(context: Context, languageCode: String): Context {
            val locale = Locale(languageCode)
            Locale.setDefault(locale)

            val config = Configuration(context.resources.configuration).apply {
                setLocale(locale)
                setLocales(LocaleList(locale))
            }

            Log.d("LocaleContextWrapper", "Updated locale to: $locale")
            return context.createConfigurationContext(config)
        }

        fun setAppLocale(activity: Activity, language: String) {
            val locale = Locale(language)
            Locale.setDefault(locale)

            val config = Configuration(activity.resources.configuration).apply {
                setLocale(locale)
                setLocales(LocaleList(locale))
            }

            activity.createConfigurationContext(config)
            // setTo copies all fields of the new configuration into the application's resource
            // configuration, and recreate then rebuilds the activity under it.
            activity.applicationContext.resources.configuration.setTo(config)
            activity.recreate()
        }
    }
}
