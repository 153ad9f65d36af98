package ch.sysavik.app.utils

import ch.sysavik.app.data.model.EventDetail
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Formate une date au format ISO 8601 en date localisée,
 * dans le fuseau horaire du système.
 *
 * @param isoString la date au format ISO
 * @param locale la locale à utiliser (ex: Locale.FRANCE)
 * @param style style de format (par défaut MEDIUM)
 * @return la date formatée
 */
fun formatDateByLocale(
    isoString: String,
    locale: Locale,
    style: FormatStyle = FormatStyle.MEDIUM
): String {
    // Throws on anything that is not an ISO instant; this function has no fallback.
    val instant = Instant.parse(isoString)
    val zoned = instant.atZone(ZoneId.systemDefault())
    // The locale is the one passed in, but the zone is always the device's.
    val formatter = DateTimeFormatter.ofLocalizedDate(style).withLocale(locale)
    return formatter.format(zoned)
}

/**
 * Formate une heure au format ISO 8601 en heure localisée,
 * dans le fuseau horaire du système.
 *
 * @param isoString la date au format ISO
 * @param locale la locale à utiliser
 * @param style style de format (par défaut SHORT)
 * @return l’heure formatée
 */
fun formatTimeByLocale(
    isoString: String,
    locale: Locale,
    style: FormatStyle = FormatStyle.SHORT
): String {
    val instant = Instant.parse(isoString)
    val zoned = instant.atZone(ZoneId.systemDefault())
    val formatter = DateTimeFormatter.ofLocalizedTime(style).withLocale(locale)
    return formatter.format(zoned)
}

/**
 * Retourne la date et l’heure de début d’un événement sous forme de [LocalDateTime].
 *
 * Si l’heure n’est pas renseignée, utilise "00:00" par défaut.
 * Utilise le format : `yyyy-MM-dd HH:mm`.
 */
fun EventDetail.getStartDateTime(): LocalDateTime {
    return try {
        // Date must be "yyyy-MM-dd" and time "HH:mm"; a time with seconds, e.g. "14:00:00", fails
        // to parse.
        val timeString = if (time != null) "$date $time" else "$date 00:00"
        // Any parse failure returns the current moment, so bad data looks like an event starting
        // now.
        LocalDateTime.parse(timeString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
    } catch (e: Exception) {
        // En cas d’erreur de parsing, on retourne la date/heure actuelle (fallback)
        LocalDateTime.now()
    }
}

/**
 * Retourne la date et l’heure de fin d’un événement sous forme de [LocalDateTime] ou null si indisponible.
 *
 * Si l’heure de fin n’est pas renseignée, utilise "00:00" par défaut.
 * Utilise le format : `yyyy-MM-dd HH:mm`.
 */
fun EventDetail.getEndDateTime(): LocalDateTime? {
    return try {
        // A missing end date gives null, and unlike the start, a parse failure also gives null.
        dateEnd?.let {
            val timeString = "$dateEnd ${timeEnd ?: "00:00"}"
            LocalDateTime.parse(timeString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        }
    } catch (e: Exception) {
        null // En cas d’erreur de parsing, on retourne null
    }
}
