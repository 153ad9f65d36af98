/*
 * Loads a paged list of events from ApiService and exposes it to the UI as a UIState flow, along
 * with event types, the current filters and a loading flag. Creating the model fetches the event
 * types and the first page. fetchEvents resets paging and loads the first page with retries.
 * fetchMoreEvents then appends later pages using the shared offset and hasMore values, and
 * _isLoading keeps the two loads from overlapping. updateFilters stores new filters and reloads
 * from the first page. Date and time helpers turn ISO instants into display text in the device's
 * zone.
 */
package ch.sysavik.app.ui.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.sysavik.app.R
import ch.sysavik.app.data.model.Event
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.data.model.EventType
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.network.ApiService
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.utils.TokenProvider
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val PAGE_SIZE = 10

class HomeViewModel(private val apiService: ApiService, private val context: Context) : ViewModel() {
    private var isLastPage = false
    private val tokenProvider: TokenProvider? = RetrofitInstance.tokenProvider
    /**
     * Number of events already received. It is sent as the offset of the next page request, and
     * fetchEvents sets it back to zero.
     */
    private var offset = 0
    private var currentPage = 0
    /**
     * Becomes true only when the last page had at least PAGE_SIZE events. While it is false,
     * fetchMoreEvents does nothing, so a short page ends paging.
     */
    private var hasMore = false

    /**
     * Main screen state. It is Loading during a first-page load, Success with the whole list shown
     * (including appended pages), or Error with a localized message.
     */
    private val _uiState = MutableStateFlow<UIState<List<Event>>>(UIState.Loading)
    val uiState: StateFlow<UIState<List<Event>>> = _uiState

    companion object {
        const val PAGE_SIZE = 10
    }

    /**
     * Set only by fetchEvents, to the first page. fetchMoreEvents appends to uiState and leaves
     * this flow untouched.
     */
    private val _events = MutableStateFlow<List<Event>>(emptyList())
    val events: StateFlow<List<Event>> = _events.asStateFlow()

    private val _filters = MutableStateFlow(EventFilters())
    val filters: StateFlow<EventFilters> = _filters.asStateFlow()

    private val _eventTypes = MutableStateFlow<List<EventType>>(emptyList())
    val eventTypes: StateFlow<List<EventType>> = _eventTypes.asStateFlow()

    /**
     * Shared guard for both loads. fetchMoreEvents returns at once while it is true.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Both loads start when the model is created, with the default EventFilters held in filters.
     */
    init {
        fetchEventTypes()
        fetchEvents(filters.value)
    }

    /**
     * Builds the Authorization value from the current token. When no token is available, it still
     * returns the Bearer prefix with nothing after it, so callers always receive a string.
     */
    fun getAuthHeader(): String {
        val token = tokenProvider?.getToken()
        // Only the presence of the token is logged, never its value
        Log.d("HomeViewModel", "Token dans getAuthHeader(): ${if (token.isNullOrEmpty()) "absent" else "présent"}")

        if (token.isNullOrEmpty()) {
            Log.e("HomeViewModel", "Token manquant dans l'en-tête d'authentification")
        }

        return if (!token.isNullOrEmpty()) {
            Log.d("HomeViewModel", "Token non vide")
            "Bearer $token"
        } else {
            Log.e("HomeViewModel", "Token null ou vide")
            "Bearer "
        }
    }

    /**
     * Only responses with a non-success status are retried. An exception ends the whole attempt
     * and sets the unexpected-error state.
     */
    fun fetchEvents(filters: EventFilters = EventFilters()) {
        viewModelScope.launch {
            Log.d("HomeViewModel", "Fetching events with filters: $filters")
            Log.d("HomeViewModel", "🔹 fetchEvents() - Token utilisé : ${if (tokenProvider?.getToken().isNullOrEmpty()) "absent" else "présent"}")

            try {
                _isLoading.value = true

                // Paging is reset before the request, so the first page uses offset zero and a
                // failed reload leaves an empty list instead of the old results.
                _events.value = emptyList()
                currentPage = 0
                offset = 0
                hasMore = false

                _uiState.value = UIState.Loading

                val maxRetries = 3
                var success = false
                var retryCount = 0

                // Retry the first page until it succeeds or the attempts are used up
                while (!success && retryCount < maxRetries) {
                    // Up to three attempts run, one after another with no pause, and offset stays
                    // zero on every attempt.
                    val response = apiService.getEvents(
                        distance = filters.distance,
                        keyword = filters.keyword,
                        type = filters.type,
                        myEvents = filters.myEvents,
                        participatingEvents = filters.participatingEvents,
                        showCanceled = filters.showCanceled,
                        showPastEvents = filters.showPastEvents,
                        limit = PAGE_SIZE,
                        offset = offset,
                        language = filters.language
                    )
                    Log.d("Fetching", "Réponse API reçue : $response")

                    if (response.isSuccessful) {
                        val responseData = response.body()
                        responseData?.events?.forEach { event ->
                            Log.d("API_EVENT", "Event ID: ${event.id}, Title: ${event.title}")
                        }
                        val allEvents = responseData?.events ?: emptyList()
                        _events.value = allEvents
                        // For example, 10 events give offset 10 and hasMore true, while 4 events
                        // give offset 4 and hasMore false.
                        offset = allEvents.size
                        hasMore = allEvents.size >= PAGE_SIZE
                        Log.d("API_EVENT", "Liste d'événements mise à jour : $allEvents")
                        _uiState.value = UIState.Success(allEvents)
                        success = true
                    } else {
                        retryCount++
                        Log.e("HomeViewModel", "Erreur API: ${response.errorBody()?.string()}")
                        // The state stays Loading between attempts. After the third failure the
                        // loop ends and the check below reports the connection failure.
                        if (retryCount < maxRetries) {
                            _uiState.value = UIState.Loading
                        }
                    }
                }

                if (!success) {
                    _uiState.value = UIState.Error(context.getString(R.string.connection_failed))
                }

            } catch (e: Exception) {
                Log.e("HomeViewModel", "Exception: ${e.message}")
                _uiState.value = UIState.Error(context.getString(R.string.unexpected_error))
            } finally {
                // Cleared after success, failure or exception alike, so a later fetchMoreEvents is
                // not blocked.
                _isLoading.value = false
            }
        }
    }

    /**
     * Uses the filters stored in the filters flow, not any argument given to fetchEvents, so set
     * filters through updateFilters to keep both in step. Failures are only logged and leave the
     * list and offset unchanged, so the next call asks for the same page again.
     */
    fun fetchMoreEvents() {
        if (_isLoading.value || !hasMore) return
        Log.d("Fetching", " ✅ On Fetching more events...")

        viewModelScope.launch {
            _isLoading.value = true

            try {
                val currentFilters = filters.value
                val response = apiService.getEvents(
                    distance = currentFilters.distance,
                    keyword = currentFilters.keyword,
                    type = currentFilters.type,
                    myEvents = currentFilters.myEvents,
                    participatingEvents = currentFilters.participatingEvents,
                    showCanceled = currentFilters.showCanceled,
                    showPastEvents = currentFilters.showPastEvents,
                    limit = PAGE_SIZE,
                    offset = offset,
                    language = currentFilters.language
                )

                if (response.isSuccessful) {
                    Log.d("Fetching", "Réponse API reçue : $response")
                    val responseBody = response.body()
                    responseBody?.events?.forEach { event ->
                        Log.d("API_EVENT", "Event ID: ${event.id}, Title: ${event.title}")
                    }
                    // If the state is not Success (for example Loading or Error), the new page
                    // becomes the whole list.
                    val currentEvents = (_uiState.value as? UIState.Success<List<Event>>)?.data ?: emptyList()
                    val newEvents = responseBody?.events ?: emptyList()

                    _uiState.value = UIState.Success(currentEvents + newEvents)

                    // The offset moves by the number of events received. For example, offset 10
                    // becomes 20 after a second page of 10.
                    offset += newEvents.size

                    // A page shorter than PAGE_SIZE, including an empty one, stops paging until
                    // fetchEvents resets it.
                    hasMore = newEvents.size >= PAGE_SIZE
                } else {
                    Log.e("HomeViewModel", "Erreur API: ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Exception: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * A failure is only logged and leaves the earlier list in place, which is empty at first.
     */
    fun fetchEventTypes() {
        viewModelScope.launch {
            try {
                val response = apiService.getEventTypes()
                if (response.isSuccessful) {
                    val eventTypesList = response.body()
                    Log.d("HomeViewModel", "Réponse reçue pour event-types: $eventTypesList")
                    _eventTypes.value = eventTypesList ?: emptyList()
                } else {
                    Log.e("HomeViewModel", "Erreur API : ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Erreur lors de la récupération des types d'événements", e)
            }
        }
    }

    /**
     * Expects an ISO-8601 instant with a zone marker, as Instant.parse requires, and prints
     * day/month/year in the device's zone. A value without a zone marker fails to parse.
     */
    fun formatDate(dateString: String): String {
        return try {
            val instant = Instant.parse(dateString)
            val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
                .withZone(ZoneId.systemDefault())
            formatter.format(instant)
        } catch (e: Exception) {
            Log.e("HomeViewModel", "Erreur formatage date: ${e.message}")
            "" // Retourne une chaîne vide en cas d'erreur
        }
    }

    /**
     * Follows the same input rules as formatDate and prints 24-hour hours and minutes in the
     * device's zone. The result can therefore differ from the clock time written in the string.
     */
    fun formatTime(timeString: String): String {
        return try {
            val instant = Instant.parse(timeString)
            val formatter = DateTimeFormatter.ofPattern("HH:mm")
                .withZone(ZoneId.systemDefault())
            formatter.format(instant)
        } catch (e: Exception) {
            Log.e("HomeViewModel", "Erreur formatage heure: ${e.message}")
            "" // Retourne une chaîne vide en cas d'erreur
        }
    }

    /**
     * The filters are stored first so that later pages use them. fetchEvents starts its own
     * coroutine, so the outer launch only wraps that call.
     */
    fun updateFilters(newFilters: EventFilters) {
        Log.d("HomeViewModel", "Mise à jour des filtres: $newFilters")
        _filters.value = newFilters
        viewModelScope.launch {
            fetchEvents(newFilters)
        }
    }
}
