/*
 * Shows a start date picker and an end date picker for the rides filter, each separated by an 8 dp
 * spacer. Each picker writes its choice back into the shared selectedFilters state by copying
 * RidesFilters with only its own date replaced, so the other filter fields keep their values. As a
 * LazyItemScope extension it is meant to be called inside a lazy list item.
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
import ch.sysavik.app.data.model.RidesFilters

@Composable
internal fun LazyItemScope.DateFilterItems(
        selectedFilters: MutableState<RidesFilters>
    ) {
            // Assigning a fresh copy replaces the whole state value, which is what makes Compose
            // recompose everything reading selectedFilters.
            DatePickerField(
                label = stringResource(R.string.start_date),
                date = selectedFilters.value.startDate,
                onDateSelected = { selectedFilters.value = selectedFilters.value.copy(startDate = it) },
            )
            Spacer(modifier = Modifier.height(8.dp))
            DatePickerField(
                label = stringResource(R.string.end_date),
                date = selectedFilters.value.endDate,
                onDateSelected = { selectedFilters.value = selectedFilters.value.copy(endDate = it) },
            )
            Spacer(modifier = Modifier.height(8.dp))
    }
