/*
 * Holds one participation record as immutable values; organize, driver and isCanceled are Int
 * rather than Boolean, times are strings, and the trailing place counts, statuses and idRides
 * default to null so callers may omit them.
 */
package ch.sysavik.app.data.model

/**
 * Being a data class, equals, hashCode and copy cover every constructor field, the optional ones
 * too.
 */
data class ParticipationDto(
    val id: Int,
    val id_event: Int,
    val id_person: Int,
    val organize: Int,
    val driver: Int,
    val carries: Int?,
    val nb_places: Int,
    val id_place: Int,
    val meet_time: String?,
    val return_time: String?,
    val isCanceled: Int,
    val timestamp: String,
    val decryptedPseudo: String?,
    val address: String?,
    val formattedMeetTime: String?,
    val formattedReturnTime: String?,

    val driverTotalPlaces: Int? = null,
    val driverPendingPlaces: Int? = null,
    val driverAvailablePlaces: Int? = null,
    val passengerTotalPlaces: Int? = null,
    val passengerPendingPlaces: Int? = null,
    val passengerPlacesNeeded: Int? = null,
    val maxPlacesAllowed: Int? = null,
    val driverStatus: Int? = null,
    val passengerStatus: Int? = null,
    val idRides: Int? = null
)
