/*
 * Holds one listed conversation, with unread count, unread flag and preformatted last-message
 * text.
 */
package ch.sysavik.app.data.model

data class ConversationItem(
    val id: Int,
    val title: String?,
    val unread_count: Int,
    val hasUnread: Boolean,
    val updated_at: String,
    val formattedLastMessage: String,
    val type: String
)
