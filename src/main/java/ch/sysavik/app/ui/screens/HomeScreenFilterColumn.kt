/*
 * Wraps the filter section in a padded, top-aligned column and passes it the current event types
 * and filters. Applying filters launches a coroutine in the supplied scope that stores them in the
 * home view model. No fetch is started here.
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
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.data.model.EventType
import ch.sysavik.app.ui.viewmodel.HomeViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Displays the filter section for the Home screen and updates events when filters change.
 */
@Composable
internal fun HomeScreenFilterColumn(
    coroutineScope: CoroutineScope,
    homeViewModel: HomeViewModel,
    languageViewModel: LanguageViewModel,
    eventTypes: State<List<EventType>>,
    filters: State<EventFilters>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Values are unwrapped from State at this point, so this composable recomposes when the
        // event types or filters change and hands FilterSection plain snapshots.
        FilterSection(
            eventTypes = eventTypes.value,
            onApplyFilters = { updatedFilters ->
                coroutineScope.launch {
                    // Store the filters; HomeScreen fetches the first page again when they change.
                    homeViewModel.updateFilters(updatedFilters)
                }
            },
            filters = filters.value,
            languageViewModel = languageViewModel
        )
    }
}
