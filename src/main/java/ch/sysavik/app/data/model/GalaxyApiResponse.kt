/*
 * Bundles one circle, its events, the viewer's membership flags and an unread message count.
 */
package ch.sysavik.app.data.model

data class GalaxyApiResponse(
    val circle: Circle,
    val events: List<Event>,
    val isMember: Boolean,
    val isAdmin: Boolean,
    val isPending: Boolean,
    val unreadMessagesCount: Int,
)
