/*
 * Event summary carrying display-ready date and time strings, a place and its circles.
 */
package ch.sysavik.app.data.model

data class Event(
    val id: Int,
    val title: String,
    val description: String,
    val date: String?,
    val time: String?,
    val formattedDate: String,
    val formattedTime: String,
    val isInCircle: Boolean,
    val isOrganizer: Boolean,
    val place: Place,
    val circles: List<Circle>,
)
