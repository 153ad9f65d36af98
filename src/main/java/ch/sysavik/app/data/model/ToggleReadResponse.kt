/*
 * Reply to a read toggle: whether it worked and the new status code.
 */
package ch.sysavik.app.data.model

data class ToggleReadResponse(val success: Boolean, val newStatus: Int)
