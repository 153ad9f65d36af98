/*
 * Holds a participation's id, its preformatted meet and return times, and its decrypted pseudo.
 */
package ch.sysavik.app.data.model

data class Participation(
    val id: String,
    val formattedMeetTime: String?,
    val formattedReturnTime: String?,
    val decryptedPseudo: String,
)
