/*
 * Carries one page of events, a filters map, a last-page flag and an occurrence total.
 */
package ch.sysavik.app.data.model

data class EventListResponse(
    val events: List<Event>,
    val filters: Map<String, Any>,
    val isLastPage: Boolean,
    val totalOccurrences: Int
)
