/*
 * Bundles one ride's ids, driver pseudo and address, free place count and event into a single
 * value.
 */
package ch.sysavik.app.data.model

/**
 * Both participations and both statuses are nullable, so any reader must handle each one being
 * absent.
 */
data class RideConsultResponse(
    val id: Int,
    val driver_id: Int,
    val event_id: Int,
    val driverPseudo: String,
    val driverPlaceAddress: String,
    val availablePlaces: Int,
    val driverParticipation: ParticipationDto?,
    val passengerParticipation: ParticipationDto?,
    val event: Event,
    val driverStatus: Int?,
    val passengerStatus: Int?
)
