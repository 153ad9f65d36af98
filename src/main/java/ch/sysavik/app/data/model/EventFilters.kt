/*
 * Holds the event filter settings. Every field is mutable except language and idCircle, and by
 * default every boolean flag is off.
 */
package ch.sysavik.app.data.model

data class EventFilters(
    var distance: Int = 0,
    var keyword: String = "",
    var type: Int? = null,
    var myEvents: Boolean = false,
    var participatingEvents: Boolean = false,
    var showCanceled: Boolean = false,
    var showPastEvents: Boolean = false,
    val language: String? = null,
    val idCircle: Int? = null
)
