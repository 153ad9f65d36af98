/*
 * Serializable record of one user participation; travel type, place and both times may be null.
 */
package ch.sysavik.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UserParticipation(
    val idParticipation: String,
    val isOrganizer: Boolean,
    val travelType: Int?,
    val places: RidePlaces,
    val place: EventPlace?,
    val meetTime: String?,
    val returnTime: String?
)
