/*
 * Carries a status string together with two participation ids, one marked self and one other.
 */
package ch.sysavik.app.data.model

data class RideResponseRequest(
    val status: String,
    val idParticipationSelf: String,
    val idParticipationOther: String
)
