/*
 * Pairs an integer id with a text label for one event type.
 */
package ch.sysavik.app.data.model

data class EventType(
    val id: Int,
    val label: String
)
