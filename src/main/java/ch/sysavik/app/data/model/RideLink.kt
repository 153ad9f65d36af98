/*
 * Pairs a ride id, which may be null, with a direction given as a string.
 */
package ch.sysavik.app.data.model

data class RideLink(
    val id: Int?,
    val direction: String
)
