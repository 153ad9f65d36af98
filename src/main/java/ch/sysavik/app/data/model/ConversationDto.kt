package ch.sysavik.app.data.model

/**
 * Modèle de données pour une conversation
 */
data class ConversationDto(
    val id: String,
    val title: String,
    val last_message_at: String,
    val last_message_from: String,
    val unread_count: Int?,
    val type: String
)
