package ch.sysavik.app.ui.viewmodel

import ch.sysavik.app.data.model.Circle
import ch.sysavik.app.data.model.Event

/**
 * State Data for GalaxyViewModel
 */
data class GalaxyUiData(
    val circle: Circle,
    val events: List<Event>,
    val isMember: Boolean,
    val isAdmin: Boolean,
    val isPending: Boolean,
    val unreadMessagesCount: Int
)
