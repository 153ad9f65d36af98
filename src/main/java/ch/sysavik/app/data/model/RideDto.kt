/*
 * Holds a ride's ids as strings, a pseudo and optional preformatted meet and return times.
 */
package ch.sysavik.app.data.model

data class RideDto(
    val id: String,
    val idUser: String,
    val idEvent: String,
    val decryptedPseudo: String,
    val formattedMeetTime: String?,
    val formattedReturnTime: String?,
)
