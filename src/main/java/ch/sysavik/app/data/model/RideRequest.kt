/*
 * Bundles driver and passenger ids as strings with a seat count, a comment and a role.
 */
package ch.sysavik.app.data.model

data class RideRequest(
    val id_driver: String,
    val id_passenger: String,
    val nb_places: Int,
    val comment: String,
    val role: String
)
