/*
 * Reports deletion success plus an optional context type and integer id.
 */
package ch.sysavik.app.data.model

data class DeleteMessageResponse(
    val success: Boolean,
    val contextType: String?,
    val contextId: Int?,
)
