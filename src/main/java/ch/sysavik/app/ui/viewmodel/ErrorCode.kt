/*
 * Closed set of failure kinds; only API_ERROR carries a value, its HTTP status code.
 */
package ch.sysavik.app.ui.viewmodel

sealed class ErrorCode {
    object NETWORK_ERROR : ErrorCode()
    data class API_ERROR(val httpCode: Int) : ErrorCode()
    object EVENT_NOT_FOUND : ErrorCode()
    object UNKNOWN_ERROR : ErrorCode()
}
