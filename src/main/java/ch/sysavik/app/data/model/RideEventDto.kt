/*
 * Carries a ride event with an integer id and formatted text, plus raw start and end datetimes
 * that may be null.
 */
package ch.sysavik.app.data.model

data class RideEventDto(
    val id: Int,
    val title: String,
    val formattedDate: String,
    val formattedTime: String,
    val address: String,
    val start_datetime: String?,
    val end_datetime: String? = null
)
