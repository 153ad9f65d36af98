/*
 * Builds one dropdown menu item per event type, in list order, so an empty list gives an empty
 * menu. Clicking an item stores that type's id in the shared filters and closes the menu by
 * clearing `expanded`.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.data.model.EventType

private class CircleFilterDropdownMenuContent(private val eventTypes: List<EventType>, private val selectedFilters: MutableState<EventFilters>, private val expanded: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        for (type in eventTypes) {
            // The lambda captures this iteration's `type`, so each item writes its own id.
            val onClick = {
                selectedFilters.value = selectedFilters.value.copy(type = type.id)
                expanded.value = false
            }
            // Each row's label comes from CircleFilterDropdownItemLabel, invoked with the row's
            // scope.
            DropdownMenuItem(
                onClick = onClick,
                content = { CircleFilterDropdownItemLabel(type)(this) },
            )
        }
    }
}
