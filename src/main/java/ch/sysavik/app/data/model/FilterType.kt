/*
 * Enumerates four filter toggles, each tied to a string resource id through labelRes.
 */
package ch.sysavik.app.data.model

import ch.sysavik.app.R

enum class FilterType(val labelRes: Int) {
    MyEvents(R.string.myEvents),
    ParticipatingEvents(R.string.participatingEvents),
    ShowCanceled(R.string.showCanceled),
    ShowPastEvents(R.string.showPastEvents)
}
