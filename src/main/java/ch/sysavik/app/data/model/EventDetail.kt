/*
 * Detailed event with optional end date, place, creator, weather and conversation, plus
 * participation lists.
 */
package ch.sysavik.app.data.model

data class EventDetail(
    val id: String,
    val title: String,
    val description: String,
    val date: String,
    val time: String?,
    val dateEnd: String?,
    val timeEnd: String?,
    val place: EventPlace?,
    val creator: Creator?,
    val isOrganizer: Boolean,
    val isParticipating: Boolean,
    val userParticipations: List<UserParticipation> = emptyList(),
    val participants: List<Participant>,
    val circles: List<Circle>,
    val weather: List<Weather>?,
    val conversation: Conversation?
)
