/*
 * Shows the circle filter section in a padded, top-aligned, horizontally centred column and routes
 * its apply action to the view model: new filters are stored, then circles are fetched with them.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ch.sysavik.app.data.model.CircleFilters
import ch.sysavik.app.data.model.EventType
import ch.sysavik.app.ui.viewmodel.CircleViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun CircleFilterContent(
    scope: CoroutineScope,
    circleViewModel: CircleViewModel,
    circleTypes: State<List<EventType>>,
    filtersState: State<CircleFilters>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top, // Ensures content starts from top
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Reading both State values here makes this content recompose whenever the circle types or
        // the current filters change.
        FilterSection(
            circleTypes = circleTypes.value,
            onApplyFilters = { newFilters ->
                scope.launch {
                    // Both calls run in order inside one coroutine on the passed scope, so the
                    // filters are stored before the fetch begins.
                    circleViewModel.updateFilters(newFilters)
                    circleViewModel.fetchCircles(newFilters) // Fetch circles with new filters
                }
            },
            filters = filtersState.value,
            viewModel = circleViewModel,
        )
    }
}
