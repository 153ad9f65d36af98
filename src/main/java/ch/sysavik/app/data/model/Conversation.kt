package ch.sysavik.app.data.model

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Modèle d'interface utilisateur pour une conversation
 */
data class Conversation(
    val id: String,
    val title: String,
    val lastMessageAt: String,
    val lastMessageFrom: String?,
    val unreadCount: Int,
    val type: String,
    val participantId: Int? = null
) {
    /**
     * Détermine si la conversation contient des messages non lus
     */
    val hasUnread: Boolean
        get() = unreadCount > 0

    /**
     * Formate la dernière date de message pour l'affichage dans l'interface utilisateur
     */
    val formattedLastMessage: String
        get() {
            // Instant.parse expects an ISO-8601 instant ending in Z; any other form throws, and
            // the raw lastMessageAt string is shown instead.
            return try {
                val instant = Instant.parse(lastMessageAt)
                // Uses the device's time zone, so one instant can display as a different day or
                // hour on another device.
                val dateTime = instant.atZone(ZoneId.systemDefault()).toLocalDateTime()
                dateTime.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))
            } catch (e: Exception) {
                // Solution de repli pour le format de date
                lastMessageAt
            }
        }
}
