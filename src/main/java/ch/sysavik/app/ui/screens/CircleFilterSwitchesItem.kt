/*
 * Renders four labeled switch rows inside a lazy list item, each bound to one boolean of the
 * shared EventFilters state, then a 16dp spacer. Toggling a switch writes a new EventFilters value
 * into the MutableState, which recomposes every reader of that state.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ch.sysavik.app.R
import ch.sysavik.app.data.model.EventFilters

@Composable
internal fun LazyItemScope.CircleFilterSwitchesItem(selectedFilters: MutableState<EventFilters>) {
    // Each handler reads the current value at toggle time and copies it with one flag changed, so
    // the other three settings keep their values.
    SwitchFilterRow(
        label = stringResource(R.string.myEvents),
        checked = selectedFilters.value.myEvents,
        onValueChange = {
            selectedFilters.value = selectedFilters.value.copy(myEvents = it)
        }
    )
    SwitchFilterRow(
        label = stringResource(R.string.participatingEvents),
        checked = selectedFilters.value.participatingEvents,
        onValueChange = {
            selectedFilters.value = selectedFilters.value.copy(participatingEvents = it)
        }
    )
    SwitchFilterRow(
        label = stringResource(R.string.showCanceled),
        checked = selectedFilters.value.showCanceled,
        onValueChange = {
            selectedFilters.value = selectedFilters.value.copy(showCanceled = it)
        }
    )
    SwitchFilterRow(
        label = stringResource(R.string.showPastEvents),
        checked = selectedFilters.value.showPastEvents,
        onValueChange = {
            selectedFilters.value = selectedFilters.value.copy(showPastEvents = it)
        }
    )
    // Leaves 16dp of blank space below the last switch, before whatever follows in the list.
    Spacer(Modifier.height(16.dp))
}
