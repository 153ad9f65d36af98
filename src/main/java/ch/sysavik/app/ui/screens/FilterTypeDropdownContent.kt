/*
 * Fills the event-type dropdown with one item for each entry in eventTypes, in list order, and
 * each item shows that type's translated label.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.data.model.EventType

internal class FilterTypeDropdownContent(
    private val eventTypes: List<EventType>,
    private val selectedFilters: MutableState<EventFilters>,
    private val expanded: MutableState<Boolean>
) {

    @Composable
    internal fun ColumnScope.Content() {
        eventTypes.forEach { eventType ->
            DropdownMenuItem(
                onClick = {
                    selectedFilters.value = selectedFilters.value.copy(type = eventType.id)
                    expanded.value = false
                }
            ) {
                TranslatedLabel(eventType.label)
            }
        }
    }
}
