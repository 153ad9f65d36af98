package ch.sysavik.app.ui.screens

import androidx.compose.runtime.State
import ch.sysavik.app.data.model.Event
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.flow.FlowCollector

private class HomeLoadMoreCollector(
    private val homeViewModel: HomeViewModel,
    private val uiState: State<UIState<List<Event?>?>>,
    private val isLoading: State<Boolean>
) : FlowCollector<Int> {
    // Loads the next page once the visible index comes within five items of the end
    override suspend fun emit(value: Int) {
        // Non-success states count as an empty list.
        val events = (uiState.value as? UIState.Success)?.data ?: emptyList()
        // With 20 events, index 15 or more triggers a fetch; while isLoading is true nothing is
        // requested.
        if (value >= events.size - 5 && !isLoading.value) {
            homeViewModel.fetchMoreEvents()
        }
    }
}
