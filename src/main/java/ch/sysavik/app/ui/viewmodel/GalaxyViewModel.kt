/*
 * Loads one circle's events and pages through them, publishing the results as StateFlows that
 * callers observe. Construction fetches the event types and a first page. fetchGalaxyData replaces
 * the whole state from offset 0, and fetchMoreEvents appends later pages by using offset and
 * hasMore. Both loaders share _isLoading and generation: each first-page load bumps generation, so
 * any answer tagged with an older value is discarded. updateFilters stores new filters and
 * restarts from the first page, while leaveCircle reports its outcome through a callback.
 */
package ch.sysavik.app.ui.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.data.model.EventType
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.network.ApiService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * idCircle is fixed for the instance and is sent with every request; updateFilters also forces it
 * into the filters.
 */
class GalaxyViewModel(
    private val apiService: ApiService,
    private val context: Context,
    private val idCircle: Int
) : ViewModel() {

    /**
     * Stays Loading until the first fetchGalaxyData answers. After that it holds a Success, or an
     * Error once a first-page load fails.
     */
    private val _uiState = MutableStateFlow<UIState<GalaxyUiData>>(UIState.Loading)
    val uiState: StateFlow<UIState<GalaxyUiData>> = _uiState

    /**
     * Starts with only idCircle set; every other field takes the EventFilters defaults.
     */
    private val _filters = MutableStateFlow(
        EventFilters(
            idCircle = idCircle
        )
    )
    val filters: StateFlow<EventFilters> = _filters

    private val _eventTypes = MutableStateFlow<List<EventType>>(emptyList())
    val eventTypes: StateFlow<List<EventType>> = _eventTypes

    /**
     * Both loaders set this to true. It is cleared only by the load whose generation is still
     * current.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Mirrors isPending from the latest successful first page, and a successful leaveCircle resets
     * it to false.
     */
    private val _hasApplied = MutableStateFlow(false)
    val hasApplied: StateFlow<Boolean> = _hasApplied

    companion object {
        const val PAGE_SIZE = 10
    }
    /**
     * Counts raw events received, not distinct ones. For example, a first page of 10 gives offset
     * 10, and a next page of 4 gives 14.
     */
    private var offset = 0
    /**
     * Becomes false once a page returns fewer than PAGE_SIZE events, which then blocks
     * fetchMoreEvents until the next first-page load.
     */
    private var hasMore = true
    // Counts the first-page loads; an answer to an older one is dropped.
    private var generation = 0

    /**
     * Both calls launch coroutines that run independently. Event types do not wait for the galaxy
     * data, and neither waits for the other.
     */
    init {
        fetchEventTypes()
        fetchGalaxyData()
    }

    /**
     * On a non-successful response the previous list is kept. A successful response with a null
     * body yields an empty list.
     */
    fun fetchEventTypes() {
        viewModelScope.launch {
            try {
                val response = apiService.getEventTypes()
                if (response.isSuccessful) {
                    _eventTypes.value = response.body() ?: emptyList()
                }
            } catch (e: Exception) {
                Log.e("GalaxyViewModel", "Erreur chargement types d'événements", e)
            }
        }
    }

    fun fetchMoreEvents() {
        Log.d("GalaxyViewModel", "fetchMoreEvents START - isLoading: ${_isLoading.value}, hasMore: $hasMore, currentOffset: $offset")
        // Prevents overlapping appends, including during a first-page load, because that load also
        // sets _isLoading.
        if (_isLoading.value || !hasMore) return
        // Captured before launching. If fetchGalaxyData runs before this page returns, the values
        // differ and the page is ignored.
        val request = generation

        viewModelScope.launch {
            _isLoading.value = true
            try {
                val currentFilters = _filters.value
                Log.d("GalaxyViewModel", "fetchMoreEvents - API CALL - idCircle: $idCircle, offset: $offset, limit: $PAGE_SIZE, language: ${currentFilters.language}, showPast: ${currentFilters.showPastEvents}, showCanceled: ${currentFilters.showCanceled}, myEvents: ${currentFilters.myEvents}, participating: ${currentFilters.participatingEvents}, keyword: ${currentFilters.keyword}, type: ${currentFilters.type?.toString()}, distance: ${currentFilters.distance}")

                val response = apiService.getEvents(
                    currentFilters.distance,
                    currentFilters.keyword,
                    currentFilters.type,
                    currentFilters.myEvents,
                    currentFilters.participatingEvents,
                    currentFilters.showCanceled,
                    currentFilters.showPastEvents,
                    PAGE_SIZE,
                    offset,
                    currentFilters.language,
                    idCircle
                )

                if (response.isSuccessful) {
                    val newEvents = response.body()?.events ?: emptyList()
                    Log.d("GalaxyViewModel", "fetchMoreEvents - API SUCCESS - Received New Events: ${newEvents.size}")

                    val currentState = _uiState.value
                    // Pages are appended only to a loaded list of the same filters. If the state is
                    // Loading or Error, or the filters changed meanwhile, the page is dropped and
                    // offset stays put.
                    if (currentState is UIState.Success && request == generation) {
                        val currentData = currentState.data
                        // distinctBy keeps the first occurrence, so already shown events keep
                        // their place. With 10 old events and a page of 10 containing 2 repeats,
                        // the list shows 18 while offset moves to 20.
                        val allEvents = (currentData.events + newEvents).distinctBy { it.id } // Ensure distinct events are appended
                        Log.d("GalaxyViewModel", "fetchMoreEvents - Events combined: Old count: ${currentData.events.size}, New count: ${newEvents.size}, Total after distinct: ${allEvents.size}")

                        // Emit updated data
                        _uiState.value = UIState.Success(currentData.copy(events = allEvents))

                        offset += newEvents.size
                        // A full page of exactly PAGE_SIZE counts as maybe more. A page of 9 ends
                        // paging.
                        hasMore = newEvents.size >= PAGE_SIZE
                        Log.d("GalaxyViewModel", "fetchMoreEvents - STATE UPDATED - New total events in UIState: ${ (_uiState.value as? UIState.Success)?.data?.events?.size }, New Offset: $offset, New hasMore: $hasMore")
                    }
                } else {
                    Log.e("GalaxyViewModel", "fetchMoreEvents - API ERROR - Code: ${response.code()}, Message: ${response.message()}")
                }
            } catch (e: Exception) {
                Log.e("GalaxyViewModel", "Erreur fetchMoreEvents", e)
            } finally {
                // A stale load leaves the flag alone so that the newer load's in-progress state is
                // not cleared early.
                if (request == generation) _isLoading.value = false
            }
        }
    }

    /**
     * There is no isLoading guard here, so a filter change always triggers a fresh first page even
     * while another load is in flight; only the newest load's answer is shown.
     */
    fun fetchGalaxyData() {
        Log.d("GalaxyViewModel", "fetchGalaxyData START - Current Filters: ${_filters.value}, Current Offset: $offset, Current hasMore: $hasMore")
        // Incremented before launching, so any append or first-page load already in flight now
        // holds an older value.
        val request = ++generation
        viewModelScope.launch {
            _isLoading.value = true
            // Pagination is reset before the request, so the state shows no offset from the
            // previous filters while this load runs.
            offset = 0
            hasMore = true
            Log.d("GalaxyViewModel", "fetchGalaxyData - PAGINATION RESET - New Offset: $offset, New hasMore: $hasMore")
            try {
                val currentFilters = _filters.value
                Log.d("GalaxyViewModel", "fetchGalaxyData - API CALL - idCircle: $idCircle, offset: 0, limit: $PAGE_SIZE, language: ${currentFilters.language}, showPast: ${currentFilters.showPastEvents}, showCanceled: ${currentFilters.showCanceled}, myEvents: ${currentFilters.myEvents}, participating: ${currentFilters.participatingEvents}, keyword: ${currentFilters.keyword}, type: ${currentFilters.type?.toString()}, distance: ${currentFilters.distance}")

                val response = apiService.getGalaxyData(
                    idCircle = idCircle,
                    limit = PAGE_SIZE,
                    offset = 0,
                    language = currentFilters.language,
                    showPastEvents = currentFilters.showPastEvents,
                    showCanceled = currentFilters.showCanceled,
                    myEvents = currentFilters.myEvents,
                    participatingEvents = currentFilters.participatingEvents,
                    keyword = currentFilters.keyword,
                    type = currentFilters.type?.toString(),
                    distance = currentFilters.distance
                )
                // Stale answers return before touching any state. The finally block still runs but
                // skips _isLoading because the values differ.
                if (request != generation) return@launch

                if (response.isSuccessful) {
                    response.body()?.let { data ->
                        Log.d("GalaxyViewModel", "fetchGalaxyData - API SUCCESS - Received Events: ${data.events.size}")
                        // Replaces the event list rather than merging it, because this is always
                        // page zero for the current filters.
                        _uiState.value = UIState.Success(
                            GalaxyUiData(
                                circle = data.circle,
                                events = data.events,
                                isMember = data.isMember,
                                isAdmin = data.isAdmin,
                                isPending = data.isPending,
                                unreadMessagesCount = data.unreadMessagesCount
                            )
                        )
                        // A pending membership is the user's application to this circle.
                        _hasApplied.value = data.isPending
                        // Later pages continue from the number of events this page returned.
                        offset = data.events.size
                        hasMore = data.events.size >= PAGE_SIZE
                        Log.d("GalaxyViewModel", "fetchGalaxyData - STATE UPDATED - New UIState event count: ${ (_uiState.value as? UIState.Success)?.data?.events?.size }, New Offset: $offset, New hasMore: $hasMore")
                    } ?: run {
                        Log.w("GalaxyViewModel", "fetchGalaxyData - API SUCCESS but empty body")
                        // A successful status with no body is treated as a failure, so the screen
                        // leaves Loading.
                        _uiState.value = UIState.Error("Réponse vide")
                    }
                } else {
                    Log.e("GalaxyViewModel", "fetchGalaxyData - API ERROR - Code: ${response.code()}, Message: ${response.message()}")
                    // Only the current load reaches this branch, because stale answers returned
                    // earlier.
                    _uiState.value = UIState.Error("Erreur API")
                }
            } catch (e: Exception) {
                Log.e("GalaxyViewModel", "Erreur fetchGalaxyData", e)
                // Exceptions from stale loads are logged but do not overwrite the newer load's
                // state.
                if (request == generation) _uiState.value = UIState.Error("Erreur inattendue")
            } finally {
                if (request == generation) _isLoading.value = false
            }
        }
    }

    fun updateFilters(newFilters: EventFilters) {
        Log.d("GalaxyViewModel", "updateFilters - Old Filters: ${_filters.value}")
        // Whatever idCircle the caller passes is replaced by this instance's circle.
        _filters.value = newFilters.copy(idCircle = idCircle) // Always scope filters to this circle
        Log.d("GalaxyViewModel", "updateFilters - New Filters SET: ${_filters.value} - Now calling fetchGalaxyData()")
        // Reloads even when the new filters equal the old ones, resetting offset and hasMore.
        fetchGalaxyData()
    }

    /**
     * Only _hasApplied is reset on success. uiState keeps its isMember and isPending values until
     * the next fetchGalaxyData.
     */
    fun leaveCircle(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.leaveCircle(idCircle)
                // A non-successful status and a thrown exception both report false to the
                // callback.
                if (response.isSuccessful) {
                    _hasApplied.value = false
                    onResult(true)
                } else {
                    onResult(false)
                }
            } catch (e: Exception) {
                onResult(false)
            }
        }
    }
}
