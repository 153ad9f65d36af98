/*
 * Chooses the text shown for the type dropdown and draws it in white. The text is the translated
 * label of the event type whose id equals the selected filter type. Otherwise it is the
 * select-type prompt.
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

private class CircleFilterTypeLabel(private val selectedFilters: MutableState<EventFilters>, private val eventTypes: List<EventType>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        val selectedType = selectedFilters.value.type
        // Label of the selected event type, or the "select type" prompt when none matches
        val text = if (selectedType != null) {
            // If ids repeat, `find` returns the first match in list order.
            val matchingType = eventTypes.find { it.id == selectedType }
            // A missing match or a null translation both fall back to the prompt, so selecting id
            // 3 when no type has id 3 shows the prompt.
            val translatedLabel = if (matchingType != null) getTranslatedLabel(matchingType.label) else null
            translatedLabel ?: stringResource(R.string.selectType)
        } else {
            stringResource(R.string.selectType)
        }
        Text(text, color = Color.White)
    }
}
