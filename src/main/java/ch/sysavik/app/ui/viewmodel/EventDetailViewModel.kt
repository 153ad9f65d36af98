/*
 * Loads one event's detail and exposes it, its weather list, a loading flag and an error message
 * as StateFlows. loadEventDetailIfNecessary filters out empty or repeated string ids and passes
 * the parsed Int to loadEventDetail. loadEventDetail shows any cached detail at once, then fetches
 * a fresh one through fetchEventById in viewModelScope. currentLoadingEventId decides which
 * coroutine may write results, errors and the loading flag, so a late answer for an older id
 * cannot overwrite a newer one. fetchWeather replaces the weather list on its own.
 */
package ch.sysavik.app.ui.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ch.sysavik.app.R
import ch.sysavik.app.data.model.Event
import ch.sysavik.app.data.model.EventDetail
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.data.model.Weather
import ch.sysavik.app.network.ApiService
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.utils.TokenProvider

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EventDetailViewModel(
    private val apiService: ApiService,
    private val context: Context
) : ViewModel() {

    /**
     * Read once at construction; if it or its token is null or empty, getAuthHeader logs an error
     * and still returns "Bearer " with nothing after it.
     */
    private val tokenProvider: TokenProvider? = RetrofitInstance.tokenProvider
    /**
     * Set before the load runs, so the same id is skipped later; a failed load clears it, so the
     * same id can be asked for again.
     */
    private var lastLoadedEventId: String? = null

    // StateFlow pour gérer les données de l'événement
    internal val _eventDetail = MutableStateFlow<EventDetail?>(null)
    val eventDetail = _eventDetail.asStateFlow()

    // StateFlow pour gérer les erreurs
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    private val _uiState = MutableStateFlow<UIState<Event>>(UIState.Loading)
    val uiState = _uiState.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    private val eventCache = mutableMapOf<String, EventDetail>()
    /**
     * Id of the most recently started fetch, set inside the coroutine and never cleared, so only
     * together with _isLoading does it mean a load is in flight.
     */
    private var currentLoadingEventId: String? = null

    private val _weatherList = MutableStateFlow<List<Weather>>(emptyList())
    val weatherList: StateFlow<List<Weather>> = _weatherList

    fun getAuthHeader(): String {
        val token = tokenProvider?.getToken()
        if (token.isNullOrEmpty()) Log.e("EventDetailViewModel", "Token manquant dans l'en-tête d'authentification")
        return "Bearer ${token ?: ""}"
    }

    /**
     * Example: with lastLoadedEventId "42", a call for "42" returns at once, while a call for "7"
     * records "7" and calls loadEventDetail(7). An id like "abc" parses to null and is rejected
     * there with an error message, but "abc" stays recorded, so repeating it is skipped.
     */
    fun loadEventDetailIfNecessary(eventId: String?, participationId: String? = null) {
        if (eventId.isNullOrEmpty()) {
            Log.w("EventDetailVM", "eventId vide ou nul. Chargement annulé.")
            return
        }
        if (eventId == lastLoadedEventId) {
            Log.d("EventDetailVM", "Événement $eventId déjà chargé. Aucun nouvel appel.")
            return
        }

        lastLoadedEventId = eventId

        // Appeler ta fonction réelle de récupération des données
        loadEventDetail(eventId.toIntOrNull(), participationId)
    }

    /**
     * A null id sets errorMessage and resets isLoading without fetching.
     */
    fun loadEventDetail(eventId: Int?, participationId: String? = null) {
        Log.d("EventDetailVM", "Dans loadEventDetail avec l'eventId : $eventId")

        // Validation plus robuste de eventId
        if (eventId.toString() == "{eventId}" || eventId == null) {
            Log.e("EventDetailVM", "loadEventDetail: Tentative de chargement avec un eventId invalide: $eventId")
            _errorMessage.value = "Invalid event ID provided."
            _isLoading.value = false // Assurer que l'état de chargement est réinitialisé
            return
        }

        if (eventId.toString().isEmpty()) {
            Log.w("EventDetail", "ID d'événement invalide : $eventId")
            _errorMessage.value = "ID d'événement invalide."
            return
        }

        // Skips only a repeat of the id still in flight; a different id goes ahead and takes over
        // currentLoadingEventId.
        if (currentLoadingEventId == eventId.toString() && _isLoading.value) {
            Log.d("EventDetailVM", "loadEventDetail: Données pour eventId ($eventId) déjà en cours de chargement.")
            return
        }

        Log.d("EventDetailVM", "Dans loadEventDetail avec l'eventId : $eventId")

        // A cache hit shows the detail and its weather at once, without touching errorMessage,
        // until the fresh one arrives.
        eventCache[eventId.toString()]?.let {
            Log.d("EventDetailVM", "Événement ID: $eventId chargé depuis le cache")
            _eventDetail.value = it
            _weatherList.value = it.weather ?: emptyList()
        }
        viewModelScope.launch {
            Log.d("EventDetailVM", "Chargement de l'événement ID: $eventId")
            // Both are set only once the coroutine starts, so two calls made before it runs can
            // each launch a fetch.
            _isLoading.value = true
            currentLoadingEventId = eventId.toString()
            try {
                // A null participationId is left out of the query.
                val detail = fetchEventById(eventId.toString(), participationId)
                // The answer for an event that another load has replaced meanwhile is dropped.
                if (currentLoadingEventId != eventId.toString()) return@launch
                _eventDetail.value = detail
                // Written only after the guard above, so a superseded answer is neither shown nor
                // cached.
                eventCache[eventId.toString()] = detail
                _weatherList.value = detail.weather ?: emptyList()
                _errorMessage.value = null
            } catch (e: Exception) {
                Log.e("EventDetail", "Erreur : ${e.message}", e)
                // Cleared only while it still names this id, so a newer request's record is kept.
                if (lastLoadedEventId == eventId.toString()) lastLoadedEventId = null
                // A failure of a superseded load is logged but not shown.
                if (currentLoadingEventId == eventId.toString()) _errorMessage.value = e.message ?: "Erreur inconnue."
            } finally {
                // Runs on success and failure alike, for the latest load only; currentLoadingEventId
                // keeps the last id.
                if (currentLoadingEventId == eventId.toString()) _isLoading.value = false
            }
        }
    }

    /**
     * Never returns null. A non-successful response throws with the connection_failed string, and
     * a successful one without a body throws with event_not_found. loadEventDetail shows that
     * message.
     */
    suspend fun fetchEventById(eventId: String, participationId: String?): EventDetail {
        Log.d("EventDetailVM", "Dans fetchEventById avec l'eventId : $eventId")
        val response = apiService.getEventById(eventId, true, participationId)
        Log.d("EventDetail", "Réponse de l'API : $response")
        if (response.isSuccessful) {
            val eventDetail = response.body() ?: throw Exception(context.getString(R.string.event_not_found))
            Log.d("EventDetailVM", "Détails de l'événement chargés avec succès.")
            return eventDetail
        } else {
            throw Exception(context.getString(R.string.connection_failed))
        }
    }

    /**
     * Independent of loadEventDetail, so whichever of the two finishes last sets the weather list.
     * Failures are only logged and leave the list unchanged.
     */
    fun fetchWeather(eventId: Int) {
        viewModelScope.launch {
            try {
                val result = apiService.getWeatherForEvent(eventId)
                _weatherList.value = result
            } catch (e: Exception) {
                Log.e("Weather", "Erreur météo", e)
            }
        }
    }
}
