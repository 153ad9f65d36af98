/*
 * Loads one event from the API, gathers the user's answers for taking part in it, and posts them
 * as a participation request. Load and submit results reach the UI through the uiState flow.
 * Driver, places and address are Compose state that the screen can watch; the time fields are
 * plain properties that are read only when submitting. Calling loadEvent first sets meetDateTime
 * to the event's start. Both calls run in viewModelScope, so they stop when the view model is
 * cleared.
 */
package ch.sysavik.app.ui.viewmodel

import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.sysavik.app.data.model.ParticipationRequest
import ch.sysavik.app.network.ApiService
import ch.sysavik.app.utils.getStartDateTime
import java.time.LocalDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@RequiresApi(Build.VERSION_CODES.O)
class ParticipationViewModel(
    private val apiService: ApiService,
    private val authToken: String
) : ViewModel() {

    /**
     * Only this class writes the state; consumers read it through the read-only uiState.
     */
    private val _uiState = MutableStateFlow(ParticipationUiState())
    val uiState: StateFlow<ParticipationUiState> = _uiState.asStateFlow()

    /**
     * participationId is optional and is passed to getEventById as given; eventId is sent as a
     * string.
     */
    fun loadEvent(eventId: Int,
                  participationId: String? = null) {
        viewModelScope.launch {
            try {
                val response = apiService.getEventById(eventId.toString(), true, participationId)
                if (response.isSuccessful) {
                    // A successful response with an empty body falls to the elvis branch and is
                    // reported as EVENT_NOT_FOUND.
                    response.body()?.let { event ->
                        _uiState.update { it.copy(event = event, error = null) }
                        // Seeds the meeting time with the event start, so a submit without edits
                        // sends that time.
                        meetDateTime = event.getStartDateTime()
                        meetTime = meetDateTime.toString()
                    } ?: _uiState.update { it.copy(errorCode = ErrorCode.EVENT_NOT_FOUND) }
                } else {
                    // The HTTP status is kept, so a 404 reply becomes API_ERROR(404).
                    _uiState.update { it.copy(errorCode = ErrorCode.API_ERROR(response.code())) }
                }
            } catch (e: Exception) {
                // Any exception, from the network or from parsing, maps to UNKNOWN_ERROR, and the
                // exception itself is dropped.
                _uiState.update { it.copy(errorCode = ErrorCode.UNKNOWN_ERROR) }
            }
        }
    }

    /**
     * The request is built from the field values as they stand when this runs.
     */
    fun submitParticipation(eventId: Int) {
        viewModelScope.launch {
            try {
                // The strings are rebuilt from the date-times just before sending, so any edits to
                // them are included; returnTime stays null when no return date-time is set.
                meetTime = meetDateTime.toString()
                returnTime = returnDateTime?.toString()
                val response = apiService.participate(
                    eventId = eventId,
                    request = ParticipationRequest(
                        driver = driver,
                        nb_places = nbPlaces,
                        address = address,
                        meet_time = meetTime,
                        return_time = returnTime
                    )
                )
                Log.d("ParticipationViewModel", "Event ID: $eventId")
                Log.d("ParticipationViewModel", "Driver: $driver")
                Log.d("ParticipationViewModel", "Nb Places: $nbPlaces")
                Log.d("ParticipationViewModel", "Address: $address")
                Log.d("ParticipationViewModel", "Meet Time: $meetTime")
                Log.d("ParticipationViewModel", "Return Time: $returnTime")
                if (response.isSuccessful) {
                    // success is set only on a successful response, and error is cleared so an
                    // earlier failure does not linger.
                    _uiState.update { it.copy(success = true, error = null, errorCode = null) }
                } else {
                    // Failed replies carry their status code, as in loadEvent.
                    _uiState.update { it.copy(errorCode = ErrorCode.API_ERROR(response.code())) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(errorCode = ErrorCode.UNKNOWN_ERROR) }
            }
        }
    }

    // State
    var driver by mutableIntStateOf(0)

    /**
     * Sent as nb_places.
     */
    var nbPlaces by mutableIntStateOf(0)

    var address by mutableStateOf("")

    /**
     * Overwritten from meetDateTime on load and on submit, so setting it directly has no lasting
     * effect.
     */
    var meetTime: String = ""

    /**
     * Holds the creation time until loadEvent replaces it.
     */
    var meetDateTime: LocalDateTime = LocalDateTime.now()

    var returnTime: String? = null

    /**
     * Null means the request is sent without a return time.
     */
    var returnDateTime: LocalDateTime? = null

}
