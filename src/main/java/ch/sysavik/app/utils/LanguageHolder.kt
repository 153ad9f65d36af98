/*
 * Holds one mutable language code, starting from the default locale.
 */
package ch.sysavik.app.utils

import java.util.Locale

object LanguageHolder {
    var currentLanguage: String = Locale.getDefault().language
}
