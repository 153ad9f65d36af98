/*
 * Carries the result of sending a message: a success flag, the new message id and an optional
 * image URL.
 */
package ch.sysavik.app.data.model

data class MessageResponse(
    val success: Boolean,
    val messageId: Int,
    val imageUrl: String?
)
