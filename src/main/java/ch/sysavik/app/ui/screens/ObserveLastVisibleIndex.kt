/*
 * Reports each change in a lazy list's last visible index to a collector built from the given
 * rides, view model, banner flag and filters.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import ch.sysavik.app.data.model.RidesFilters
import ch.sysavik.app.ui.viewmodel.RidesViewModel
import data.model.Ride

internal suspend fun observeLastVisibleIndex(
    listState: LazyListState,
    rides: List<Ride>,
    ridesViewModel: RidesViewModel,
    showNewRidesBanner: MutableState<Boolean>,
    filters: State<RidesFilters>
) {
    // Emits only when the index changes and never completes, so this call suspends until its
    // coroutine is cancelled; with no visible row it emits 0.
    snapshotFlow {
        listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    }.collect(
        LastVisibleIndexCollector(
            rides = rides,
            ridesViewModel = ridesViewModel,
            showNewRidesBanner = showNewRidesBanner,
            filters = filters
        )
    )
}
