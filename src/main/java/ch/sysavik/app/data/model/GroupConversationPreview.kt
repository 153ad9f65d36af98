/*
 * Pairs an unread flag with already formatted text of the last message.
 */
package ch.sysavik.app.data.model

data class GroupConversationPreview(
    val hasUnread: Boolean,
    val formattedLastMessage: String,
)
