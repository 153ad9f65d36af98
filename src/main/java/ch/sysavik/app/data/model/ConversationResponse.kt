/*
 * Bundles a conversation's context, untyped key-value messages, current user, optional recipient
 * and a temporary id.
 */
package ch.sysavik.app.data.model

data class ConversationResponse(
    val currentUserId: Int,
    val recipientId: Int?,
    val contextType: String,
    val contextId: Int,
    val contextData: ContextData,
    val messages: List<Map<String, Any>>,
    val tempId: String
)
