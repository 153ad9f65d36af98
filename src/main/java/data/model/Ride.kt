/*
 * Describes one ride from one user's side, with separate driver and passenger names, meet and
 * return times, status codes and cancellation flags.
 */
package data.model

/**
 * Date and time fields default to null, so they can be left out.
 */
data class Ride(
    val id: Int,
    val title: String,
    val date: String? = null,
    val formattedDate: String? = null,
    val time: String? = null,
    val address: String,
    val nb_places: Int,
    val user_role: String,
    val driver_name: String,
    val passenger_name: String,
    val driver_meet_time: String?,
    val passenger_meet_time: String?,
    val driver_return_time: String?,
    val passenger_return_time: String?,
    val driver_status: Int,
    val passenger_status: Int,
    val driver_canceled: Boolean,
    val passenger_canceled: Boolean,
    val comment: String?
)
