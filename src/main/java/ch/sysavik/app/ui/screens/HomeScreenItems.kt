/*
 * Provides the item composables of the events list and its filter panel, each an extension of
 * LazyItemScope so that it can only be placed inside a lazy list. The keyword and distance items
 * delegate to helper objects that share the same draft filters state. The type filter pairs a
 * button showing the current selection with a dropdown menu; its open state is owned by the item
 * and handed to the menu content.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.data.model.EventType

// The items of the events list and of its filter panel.

@Composable
internal fun LazyItemScope.EmptyItemContent() {
    // The empty-list message is white so that it stays readable over the background images.
    Text(stringResource(R.string.no_events_found), color = Color.White, modifier = Modifier.padding(16.dp))
}

@Composable
internal fun LazyItemScope.FooterItemContent() {
    // The footer only adds 16 dp of space below the last row.
    Spacer(Modifier.height(16.dp))
}

@Composable
internal fun LazyItemScope.HomeScreenKeywordFilterItem(keyboardController: SoftwareKeyboardController?, draftFilters: MutableState<EventFilters>) {
    // The keyboard controller is passed so that the helper can act on the soft keyboard.
    with(FilterKeyboardItem(keyboardController, draftFilters)) { Content() }
}

@Composable
internal fun LazyItemScope.HomeScreenDistanceFilterItem(draftFilters: MutableState<EventFilters>) {
    with(FilterDistanceItem(draftFilters)) { Content() }
}

@Composable
internal fun LazyItemScope.HomeScreenTypeFilterItem(draftFilters: MutableState<EventFilters>, eventTypes: List<EventType>) {
    // Each type item keeps its own open flag, so two such items would not share it.
    val expanded = remember { mutableStateOf(false) }
    Box {
        // The button only opens the menu, and its label reflects the draft filters and the known
        // types.
        Button(onClick = { expanded.value = true }) {
            with(FilterTypeButtonLabel(draftFilters, eventTypes)) { Content() }
        }
        // Dismissing the menu, for example by tapping outside it, sets the open flag back to
        // false.
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // The menu content receives the draft filters and the open flag, so a selection can
            // update the draft and act on the menu.
            with(FilterTypeDropdownContent(eventTypes, draftFilters, expanded)) { Content() }
        }
    }
}
