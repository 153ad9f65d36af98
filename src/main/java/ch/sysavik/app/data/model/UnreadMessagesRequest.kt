/*
 * Asks for the unread counts of several ids of one context type.
 */
package ch.sysavik.app.data.model

data class UnreadMessagesRequest(val contextType: String, val contextIds: List<Int>)
