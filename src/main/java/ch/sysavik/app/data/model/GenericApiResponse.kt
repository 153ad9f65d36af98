/*
 * Wraps a payload of any type with a success flag and an optional message.
 */
package ch.sysavik.app.data.model

data class GenericApiResponse<T>(
    val success: Boolean,
    val message: String?,
    val data: T,
)
