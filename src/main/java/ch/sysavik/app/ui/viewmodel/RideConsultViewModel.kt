/*
 * Fetches one ride's details for the current user as soon as the view model is created, and lets
 * that user accept or refuse their participation. Three flows hold the state: the raw details, a
 * loading, success or error state, and a numeric response status derived from the user's role. A
 * successful response sets the status at once and then reloads the details, which recompute the
 * status from the server's reply.
 */
package ch.sysavik.app.ui.viewmodel

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ch.sysavik.app.data.model.RideDetailResponse
import ch.sysavik.app.data.model.RideResponseRequest
import ch.sysavik.app.network.ApiService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RideConsultViewModel(
    private val apiService: ApiService,
    private val idRides: String,
    private val idSelf: String
) : ViewModel() {

    /**
     * Stays null until the first successful load, and a successful reply with an empty body sets
     * it back to null.
     */
    private val _rideDetails = MutableStateFlow<RideDetailResponse?>(null)
    val rideDetails: StateFlow<RideDetailResponse?> = _rideDetails

    private val _uiState = MutableStateFlow<RideUiState>(RideUiState.Idle)
    val uiState: StateFlow<RideUiState> = _uiState

    // 1 = accepte, 2 = refuse, null = pas encore répondu
    private val _responseStatus = MutableStateFlow<Int?>(null)
    val responseStatus: StateFlow<Int?> = _responseStatus

    /**
     * Loading starts at construction, so no caller needs to trigger the first fetch.
     */
    init {
        loadRideDetails()
    }

    fun loadRideDetails() {
        viewModelScope.launch {
            _uiState.value = RideUiState.Loading
            try {
                val response = apiService.getRideDetailsById(idRides, idSelf)
                if (response.isSuccessful) {
                    val body = response.body()
                    _rideDetails.value = body
                    // The status below is picked by role: for example, userRole "passenger" takes
                    // passengerStatus, while an unknown role or a null body gives null.
                    _uiState.value = RideUiState.Success("Covoiturage chargé")

                    // Définir le statut selon le rôle utilisateur
                    _responseStatus.value = when (body?.userRole) {
                        "driver" -> body.driverStatus
                        "passenger" -> body.passengerStatus
                        else -> null
                    }
                } else {
                    // A non-2xx reply leaves any earlier details in place and reports only the
                    // HTTP code.
                    _uiState.value = RideUiState.Error("Erreur HTTP: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e("RideConsultViewModel", "Erreur de chargement: ${e.message}")
                _uiState.value = RideUiState.Error("Erreur réseau: ${e.message}")
            }
        }
    }

    fun respondToRide(
        status: String, // "accepted" ou autre valeur pour un refus
        idParticipationSelf: String,
        idParticipationOther: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = apiService.respondToRide(
                    RideResponseRequest(
                        status,
                        idParticipationSelf,
                        idParticipationOther
                    )
                )
                if (response.isSuccessful && response.body()?.success == true) {
                    // Set before the reload: any status other than "accepted" counts as a refusal,
                    // so "declined" gives 2.
                    _responseStatus.value = if (status == "accepted") 1 else 2
                    // The reload runs in its own coroutine, so onSuccess fires before the fresh
                    // details arrive, and the reload may then replace this status with the
                    // server's value.
                    loadRideDetails()
                    onSuccess()
                } else {
                    // Both a failed HTTP reply and a body whose success flag is not true end up
                    // here, and without a message the fixed text is used.
                    onError(response.body()?.message ?: "Erreur")
                }
            } catch (e: Exception) {
                onError("Erreur réseau : ${e.message}")
            }
        }
    }
}
