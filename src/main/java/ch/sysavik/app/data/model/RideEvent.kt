/*
 * Holds a ride event's title, address, and its date and time as already formatted strings.
 */
package ch.sysavik.app.data.model

data class RideEvent(
    val title: String,
    val formattedDate: String,
    val formattedTime: String,
    val address: String
)
