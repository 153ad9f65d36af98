/*
 * Carries driver, place count, and nullable address and times for a participation.
 */
package ch.sysavik.app.data.model

data class ParticipationRequest(
    val driver: Int,
    val nb_places: Int,
    val address: String?,
    val meet_time: String?,
    val return_time: String?
)
