package ch.sysavik.app.utils

import android.content.Context
import android.icu.text.SimpleDateFormat
import android.icu.util.TimeZone
import android.text.format.DateUtils
import android.util.Log
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Utilitaires de formatage et parsing de dates dédiés à l’application Blabla.
 */
object BlablaDateUtils {

    /**
     * Affiche une date et une heure au format ISO ("2024-06-19T12:00:00Z")
     * ou un timestamp en millisecondes, au format court localisé "date à heure".
     * Retourne la chaîne d’origine si elle ne peut pas être parsée.
     */
    fun formatDateTimeCompat(raw: String?): String {
        // Null or blank input gives an empty string rather than the raw value.
        if (raw.isNullOrBlank()) return ""

        return try {
            // Only a full ISO instant parses here, e.g. "2024-06-19T12:00:00Z"; text without a
            // zone throws and falls through to the epoch branch.
            val instant = Instant.parse(raw) // ISO ("2024-06-19T12:00:00Z")
            val zoned = instant.atZone(ZoneId.systemDefault())
            val dateFormatter =
                DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.getDefault())
            val timeFormatter =
                DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(Locale.getDefault())
            "${dateFormatter.format(zoned)} à ${timeFormatter.format(zoned)}"
        } catch (e: Exception) {
            // Fallback timestamp
            try {
                // The text is read as epoch milliseconds, e.g. "0" is 1970-01-01 00:00 UTC, shown
                // in the device zone; non-numeric text throws.
                val instant = Instant.ofEpochMilli(raw.toLong())
                val zoned = instant.atZone(ZoneId.systemDefault())
                val dateFormatter =
                    DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
                        .withLocale(Locale.getDefault())
                val timeFormatter =
                    DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
                        .withLocale(Locale.getDefault())

                "${dateFormatter.format(zoned)} à ${timeFormatter.format(zoned)}"
            } catch (e: Exception) {
                Log.e("DateFormat", "Impossible de parser : $raw", e)
                // If neither form parses, the input is returned unchanged so the caller still
                // shows something.
                raw
            }
        }
    }


    /**
     * Prend une chaîne de date/heure ISO 8601 et la retourne
     * dans un format texte localisé et lisible (date et heure).
     *
     * Récupère automatiquement les préférences de format régional de l’utilisateur.
     */
    fun parseAndFormatDateTime(dateString: String?, context: Context): String? {
        if (dateString.isNullOrBlank()) return null
        val possibleFormats = listOf(
            // Cas sans milliseconds
            "yyyy-MM-dd'T'HH:mm:ss",
            // Cas sans secondes (ex: 2024-07-07T14:00)
            "yyyy-MM-dd'T'HH:mm",
            // Cas avec espace (ex: 2024-07-07 14:00:00)
            "yyyy-MM-dd HH:mm:ss",
            // Cas avec milliseconds et Z (ex: 2024-07-07T14:00:00.000Z)
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            // Cas avec Z mais pas de milliseconds (ex: 2024-07-07T14:00:00Z)
            "yyyy-MM-dd'T'HH:mm:ss'Z'"
        )
        // Patterns are tried in order and the first successful parse wins. 'Z' is matched as a
        // literal, so a text ending in Z is read in UTC and any other in the device's default zone.
        val date = possibleFormats.firstNotNullOfOrNull { fmt ->
            try {
                SimpleDateFormat(fmt, Locale.getDefault()).apply {
                    if (dateString.endsWith("Z")) timeZone = TimeZone.getTimeZone("UTC")
                }.parse(dateString)
            } catch (e: Exception) {
                // A failed pattern yields null so the next one is tried; if all fail, the function
                // returns null.
                null
            }
        }
        return date?.let {
            DateUtils.formatDateTime(
                context,
                it.time,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
            )
        }
    }

}
