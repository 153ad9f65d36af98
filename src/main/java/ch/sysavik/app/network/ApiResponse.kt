/*
 * Holds a network call's outcome; the error list may be null.
 */
package ch.sysavik.app.network

data class ApiResponse(
    val success: Boolean,
    val errors: List<String>?,
    val message: String
)
