/*
 * Groups conversation items under string keys, plus a display-conversations flag.
 */
package ch.sysavik.app.data.model

data class ConversationsResponse(
    val conversations: Map<String, List<ConversationItem>>,
    val displayConversations: Boolean
)
