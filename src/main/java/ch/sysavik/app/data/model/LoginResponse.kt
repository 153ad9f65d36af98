/*
 * Holds the token string that a login call returns.
 */
package ch.sysavik.app.data.model

data class LoginResponse(val token: String)
