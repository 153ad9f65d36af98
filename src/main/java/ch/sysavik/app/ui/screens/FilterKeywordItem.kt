/*
 * Shows a full-width outlined text field for the keyword of a shared CircleFilters state, with a
 * 16 dp gap after it, as an item in a lazy list.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R
import ch.sysavik.app.data.model.CircleFilters

internal class FilterKeywordItem(
    private val selectedFilters: MutableState<CircleFilters>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Each keystroke stores a copy of the whole CircleFilters with only keyword changed. Other
        // filter fields keep their values, and anything reading selectedFilters recomposes.
        OutlinedTextField(
            value = selectedFilters.value.keyword,
            onValueChange = { newValue ->
                selectedFilters.value = selectedFilters.value.copy(keyword = newValue)
            },
            label = { Text(stringResource(R.string.keyword)) },
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(16.dp))
    }

}
