/*
 * Watches the lazy list's scroll position and requests the next page of circles with the current
 * filters when the end nears and nothing is loading.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

import ch.sysavik.app.data.model.Circle
import ch.sysavik.app.data.model.CircleFilters
import ch.sysavik.app.ui.viewmodel.CircleViewModel

private suspend fun collectLoadMore(
    listState: LazyListState,
    circles: List<Circle>,
    circleViewModel: CircleViewModel,
    isLoading: State<Boolean>,
    filters: State<CircleFilters>,
) {
    // Loads the next page once the last visible item is within 5 of the end
    snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
        .collect { lastVisibleIndex ->
            if ((lastVisibleIndex >= circles.size - 5) && !isLoading.value) {
                // With 20 circles, fetching starts at visible index 15; with no circles, any
                // emission qualifies.
                circleViewModel.fetchMoreCircles(filters.value)
            }
        }
}
