/*
 * Holds one chat message with its author and timestamps; the current-user and read flags default
 * to false.
 */
package ch.sysavik.app.data.model

data class Message(
    val id: Int,
    val text: String,
    val imageUrl: String?,
    val authorId: Int,
    val authorName: String?,
    val timestamp: String,
    val formattedTimestamp: String,
    val isFromCurrentUser: Boolean = false,
    val isRead: Boolean = false
)
