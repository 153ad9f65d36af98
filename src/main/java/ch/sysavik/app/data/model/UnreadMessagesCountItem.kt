/*
 * One unread-message count for a given context type and context id.
 */
package ch.sysavik.app.data.model

data class UnreadMessagesCountItem(val contextType: String, val contextId: Int, val unreadCount: Int)
