/*
 * Fills one dropdown row with an event type's label, passed through `TranslatedLabel`.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import ch.sysavik.app.data.model.EventType

internal class CircleFilterDropdownItemLabel(private val type: EventType) {
    @Composable
    operator fun invoke(scope: RowScope) {
        TranslatedLabel(type.label)
    }
}
