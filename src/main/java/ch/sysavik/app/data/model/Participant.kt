/*
 * Describes one event participant, with a pseudo, an optional travel type, optional places and an
 * optional ride link.
 */
package ch.sysavik.app.data.model

data class Participant(
    val id: String,
    val idParticipation: String,
    val pseudo: String,
    val travelType: Int?,
    val place: EventPlace?,
    val places: RidePlaces?,
    val rideLink: RideLink? = null
)
