/*
 * Draws the home screen body: a filter card above a scrolling event list whose rows depend on the
 * current UI state. The caller supplies its ColumnScope so the list can take the height left below
 * the card. The loading, error, empty and populated states each produce different list items. Only
 * the populated state adds a footer and a trailing loading row.
 */
package ch.sysavik.app.ui.screens

import android.util.Log
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ch.sysavik.app.data.model.Event
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.data.model.EventType
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.ui.viewmodel.HomeViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Must be called inside a Column, because columnScope provides the weight modifier; the card and
 * the list are emitted as siblings in that column.
 */
@Composable
internal fun HomeScreenColumnContent(
    columnScope: ColumnScope,
    listState: LazyListState,
    uiState: State<UIState<List<Event>>>,
    homeViewModel: HomeViewModel,
    filters: State<EventFilters>,
    navController: NavHostController,
    languageViewModel: LanguageViewModel,
    isLoading: State<Boolean>,
    coroutineScope: CoroutineScope,
    eventTypes: State<List<EventType>>
) {
    Card(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
        HomeScreenFilterColumn(coroutineScope, homeViewModel, languageViewModel, eventTypes, filters)
    }

    // weight is a ColumnScope extension, so it is only reachable here; weight(1f) gives the list
    // the height left after the filter card.
    with(columnScope) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 8.dp)
                .weight(1f),
            state = listState
        ) {
            // The value is copied into a local so the when branches can smart-cast it and read
            // state.data; the State's value property cannot be smart-cast.
            val state = uiState.value
            when (state) {
                is UIState.Loading -> {
                    item {
                        LoadingScreen()
                    }
                }
                is UIState.Error -> {
                    item {
                        HomeScreenErrorItem(homeViewModel, filters, uiState)
                    }
                }
                is UIState.Success -> {
                    val data = state.data

                    // An empty Success list shows only the placeholder, with no footer or loading
                    // row.
                    if (data.isEmpty()) {
                        item {
                            EmptyItemContent()
                        }
                    } else {
                        items(data) { event ->
                            Log.d("HomeScreen", "Event ID: ${event.id}")
                            // Keyed on navController and event, so the click handler is reused
                            // across recompositions and rebuilt only when either changes.
                            val onClick = remember(navController, event) {
                                EventDetailNavigation(navController, event)
                            }
                            EventItem(
                                event = event,
                                onClick = onClick,
                                languageViewModel = languageViewModel
                            )
                        }
                        // The footer and loading row follow all the events, so they appear only at
                        // the end of a non-empty list; the loading row reads isLoading, not
                        // uiState.
                        item {
                            FooterItemContent()
                        }
                        item {
                            HomeScreenLoadingItem(isLoading) // Show loading indicator
                        }
                    }
                }
            }
        }
    }
}
