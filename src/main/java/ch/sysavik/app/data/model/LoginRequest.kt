/*
 * Carries login credentials together with an API key and a site URL.
 */
package ch.sysavik.app.data.model

data class LoginRequest(
    val email: String,
    val password: String,
    val apiKey: String,
    val siteUrl: String,
)
