/*
 * Wraps the list of event types in a single response object.
 */
package ch.sysavik.app.data.model

data class EventTypesResponse(
    val types: List<EventType>
)
