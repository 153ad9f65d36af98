/*
 * Picks the text for the button that opens the event-type menu: the translated label of the
 * selected type, or a generic prompt string, always drawn in white.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import ch.sysavik.app.R
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.data.model.EventType

internal class FilterTypeButtonLabel(private val selectedFilters: MutableState<EventFilters>, private val eventTypes: List<EventType>) {

    @Composable
    internal fun RowScope.Content() {
        val value = selectedFilters.value.type
        var label: String? = null
        // A null type, or an id that matches no entry in eventTypes, leaves label null, so the
        // selectType string is shown instead.
        if (value != null) {
            val selectedType = eventTypes.firstOrNull { 
                it.id == value
            }
            if (selectedType != null) {
                label = getTranslatedLabel(selectedType.label)
            }
        }
        if (label == null) {
            label = stringResource(R.string.selectType)
        }
        Text(text = label, color = Color.White)
    }
}
