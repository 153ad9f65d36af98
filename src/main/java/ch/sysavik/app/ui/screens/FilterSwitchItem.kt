/*
 * Shows a labelled switch row for the showAll flag of a shared CircleFilters state, with an 8 dp
 * gap after it, as an item in a lazy list.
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
import ch.sysavik.app.data.model.CircleFilters

internal class FilterSwitchItem(
    private val selectedFilters: MutableState<CircleFilters>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Toggling stores a copy of CircleFilters with only showAll changed, so the keyword and
        // the other fields keep their values.
        SwitchFilterRow(
            label = stringResource(R.string.allCircles),
            checked = selectedFilters.value.showAll,
            onValueChange = { newValue ->
                selectedFilters.value = selectedFilters.value.copy(showAll = newValue)
            }
        )
        Spacer(modifier = Modifier.height(8.dp))
    }

}
