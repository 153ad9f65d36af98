/*
 * Applies new filters to the view model, then fetches events with those same filters.
 */
package ch.sysavik.app.ui.screens

import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.ui.viewmodel.HomeViewModel

private fun updateAndFetchEvents(homeViewModel: HomeViewModel, filters: EventFilters) {
    homeViewModel.updateFilters(filters)
    homeViewModel.fetchEvents(filters)
}
