/*
 * Describes one ride as seen by a user: the role string, ride request and participations, driver
 * data, place counts and event.
 */
package ch.sysavik.app.data.model

/**
 * Unlike RideConsultResponse, the driver address here may be null and the event is a RideEventDto;
 * no range is checked on any count.
 */
data class RideDetailResponse(
    val idRides: Int,
    val userRole: String,
    val rideRequest: ParticipationDto?,
    val passengerParticipation: ParticipationDto?,
    val driverParticipation: ParticipationDto?,
    val driverPseudo: String,
    val driverPlaceAddress: String?,
    val availablePlaces: Int,
    val pendingRequests: Int,
    val maxPlacesAllowed: Int,
    val placesNeeded: Int,
    val event: RideEventDto,
    val driverStatus: Int?,
    val passengerStatus: Int?
)
