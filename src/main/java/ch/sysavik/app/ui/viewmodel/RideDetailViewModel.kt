/*
 * Loads and posts ride data for one ride screen, keeping the results in Compose state that the UI
 * reads. Construction starts one of two loads: the ride detail when both ids are set, otherwise
 * the consult for the other participant. Both loads write into the shared isLoading and
 * errorMessage fields, so a late-finishing call overwrites an earlier one's values. postRide
 * reports only through uiState and never touches the load fields.
 */
package ch.sysavik.app.ui.viewmodel

import android.content.ContentValues.TAG
import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.sysavik.app.R
import ch.sysavik.app.data.model.RideConsultResponse
import ch.sysavik.app.data.model.RideDetailResponse
import ch.sysavik.app.data.model.RideRequest
import ch.sysavik.app.network.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The ids arrive as strings; idSelf is used only to decide which participant counts as the other
 * one when a consult load is chosen.
 */
class RideDetailViewModel(
    private val apiService: ApiService,
    private val idDriver: String,
    private val idPassenger: String,
    private val idSelf: String
) : ViewModel() {

    /**
     * Stays null until loadRideDetail succeeds, and is reset to null on any failure.
     */
    var rideDetail by mutableStateOf<RideDetailResponse?>(null)
        private set

    var isLoading by mutableStateOf(false)
        private set

    /**
     * Holds the last failure text from either load and is cleared by the next successful one.
     */
    var errorMessage by mutableStateOf<String?>(null)
        private set

    var rideConsult by mutableStateOf<RideConsultResponse?>(null)
        private set

    /**
     * Flow driven only by postRide; it starts Idle and goes Loading, then Success or Error.
     */
    private val _uiState = MutableStateFlow<RideUiState>(RideUiState.Idle)
    val uiState: StateFlow<RideUiState> = _uiState.asStateFlow()

    init {
        // Both ids known: load the ride detail; otherwise fall back to consult with the other participant
        if (idDriver.isNotBlank() && idPassenger.isNotBlank()) {
            Log.d("RideDetailViewModel", "Chargement des détails de la course avec idDriver :" + idDriver + " et idPassager: " + idPassenger)
            loadRideDetail(idDriver, idPassenger)
        } else {
            Log.d("RideDetailViewModel", "Aucun ID de passager ou de chauffeur, on utilise consult pour $idSelf")
            // If idDriver equals idSelf, the passenger id is used; in every other case the driver
            // id is used.
            val idOther = if (idDriver == idSelf) idPassenger else idDriver
            loadRideConsult(idOther)
        }
    }

    fun loadRideDetail(idDriver: String, idPassenger: String) {
        viewModelScope.launch {
            // The flag is shared with loadRideConsult, so if both run at once, the first to finish
            // sets it false.
            isLoading = true
            Log.d("RideDetailViewModel", "loadRideDetail: démarrage")
            try {
                val response = apiService.getRideDetail(idDriver, idPassenger)
                if (response.isSuccessful) {
                    // A successful response with an empty body leaves rideDetail null while
                    // errorMessage is also null.
                    rideDetail = response.body()
                    errorMessage = null
                    Log.d(TAG, "loadRideDetail: succès, détail reçu")
                } else {
                    // A non-2xx status gives text such as "Erreur : 404" for a 404.
                    errorMessage = "Erreur : " + response.code()
                    rideDetail = null
                    Log.e(TAG, "loadRideDetail: erreur API ${response.code()}")
                }
            } catch (e: Exception) {
                // The exception message may itself be null, which leaves errorMessage null after a
                // failure.
                errorMessage = e.message
                rideDetail = null
                Log.e(TAG, "loadRideDetail: exception", e)
            } finally {
                isLoading = false
                Log.d(TAG, "loadRideDetail: fin")
            }
        }
    }

    /**
     * Context is used only to read string resources for the messages placed in uiState.
     */
    fun postRide(
        language: String,
        role: String,
        idParticipationSelf: Int,
        idParticipationOther: Int,
        nbPlaces: Int,
        context: Context,
        comment: String
    ) {
        viewModelScope.launch {
            _uiState.value = RideUiState.Loading
            Log.d(TAG, "postRide: début envoi ride (role=$role)")
            try {
                // Construction de la requête selon le role
                val body = if (role == "driver") {
                    RideRequest(
                        id_driver = idParticipationSelf.toString(),  // Moi
                        id_passenger = idParticipationOther.toString(), // L'autre utilisateur
                        nb_places = nbPlaces,
                        comment = comment,
                        role = role
                    )
                } else {
                    RideRequest(
                        id_driver = idParticipationOther.toString(), // L'autre utilisateur (chauffeur)
                        id_passenger = idParticipationSelf.toString(), // Moi
                        nb_places = nbPlaces,
                        comment = comment,
                        role = role
                    )
                }

                val response = apiService.postRide(
                    language = language,
                    role = role,
                    idParticipationOther = idParticipationOther,
                    idParticipationSelf = idParticipationSelf,
                    body = body
                )
                // Failure text joins the errors with ", "; a null list falls back to unknownError,
                // while an empty list yields an empty message.
                _uiState.value = if (response.success) {
                    Log.d(TAG, "postRide: succès")
                    RideUiState.Success(context.getString(R.string.ride_post_success))
                } else {
                    Log.e(TAG, "postRide: échec - erreurs: ${response.errors?.joinToString()}")
                    RideUiState.Error(
                        response.errors?.joinToString()
                            ?: context.getString(R.string.unknownError)
                    )
                }
            } catch (e: Throwable) {
                Log.e(TAG, "postRide: exception", e)
                // When the throwable has no localized message, the network_error string is shown.
                _uiState.value = RideUiState.Error(
                    e.localizedMessage ?: context.getString(R.string.network_error)
                )
            }
        }
    }

    /**
     * Mirrors loadRideDetail, but fills rideConsult and keys the request on the other participant
     * only.
     */
    fun loadRideConsult(idOther: String) {
        viewModelScope.launch {
            isLoading = true
            Log.d(TAG, "loadRideConsult: démarrage pour idOther=$idOther")
            try {
                val response = apiService.getRideConsult(idOther)
                if (response.isSuccessful) {
                    rideConsult = response.body()
                    errorMessage = null
                    Log.d(TAG, "loadRideConsult: succès")
                } else {
                    errorMessage = "Erreur : " + response.code()
                    rideConsult = null
                    Log.e(TAG, "loadRideConsult: erreur API ${response.code()}")
                }
            } catch (e: Exception) {
                // Kotlin string concatenation turns a null message into "Exception : null".
                errorMessage = "Exception : " + e.message
                rideConsult = null
                Log.e(TAG, "loadRideConsult: exception", e)
            } finally {
                isLoading = false
                Log.d(TAG, "loadRideConsult: fin")
            }
        }
    }
}
