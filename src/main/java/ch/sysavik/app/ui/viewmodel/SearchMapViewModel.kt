package ch.sysavik.app.ui.viewmodel

import android.content.ContentValues.TAG
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ch.sysavik.app.data.model.EventDetail
import ch.sysavik.app.data.model.Participant
import ch.sysavik.app.data.model.RideLink
import ch.sysavik.app.data.model.UserParticipation
import ch.sysavik.app.network.ApiService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel responsable de la logique métier pour l’écran de carte.
 *
 * Ce ViewModel gère le chargement des données de l’événement, la sélection de participants
 * et la mise à jour de l’état côté passager/conducteur.
 *
 * Il interagit avec [ApiService] pour récupérer les informations de l’événement et des participants.
 *
 * @property eventId Identifiant de l’événement à charger.
 * @property participationId Identifiant de la participation de l’utilisateur.
 * @property apiService Instance du service API.
 *
 * Ce ViewModel utilise un pattern MVVM et fournit un état immuable exposé via Flow.
 */
class SearchMapViewModel(
    private val eventId: String,
    private val participationId: String,
    private val apiService: ApiService
) : ViewModel() {

    /**
     * The flag is set before the request starts. A repeated call does nothing, whether the request
     * succeeded or failed, until refreshEventData clears it.
     */
    private var alreadyLoaded = false

    private val _eventDetail = MutableStateFlow<EventDetail?>(null)
    val eventDetail: StateFlow<EventDetail?> = _eventDetail

    private val _selectedUserParticipation = MutableStateFlow<UserParticipation?>(null)
    val selectedUserParticipation: StateFlow<UserParticipation?> = _selectedUserParticipation

    private val _selectedRideLink = MutableStateFlow<RideLink?>(null)
    val selectedRideLink: StateFlow<RideLink?> = _selectedRideLink

    private var participants: List<Participant> = emptyList()

    /**
     * Réinitialise l’état de chargement et recharge les données de l’événement depuis l’API.
     */
    fun refreshEventData() {
        // Clearing the flag first is what lets loadEventData start a new request.
        alreadyLoaded = false
        loadEventData()
    }

    /**
     * Charge les détails de l’événement et ses participants
     * pour la participation de l’utilisateur.
     *
     * Cette méthode est protégée contre les appels multiples grâce à un flag interne.
     *
     * En cas d’erreur ou de réponse vide, affiche un message d’erreur dans les logs.
     */
    fun loadEventData() {
        if (alreadyLoaded) return
        // The flag is set synchronously, before launch, so two consecutive calls cannot both start
        // a request.
        alreadyLoaded = true
        Log.d(TAG, "loadEventData: lancement du chargement pour eventId=$eventId")

        viewModelScope.launch {
            try {
                val response = apiService.getEventById(
                    eventId = eventId,
                    participationId = participationId
                )

                if (response.isSuccessful) {
                    val eventDetail = response.body()
                    if (eventDetail != null) {
                        // On an empty body or an error response, the previous eventDetail stays in
                        // place. On a first load it stays null.
                        _eventDetail.value = eventDetail
                        // The participants list is updated only together with eventDetail, so the
                        // two always come from the same response.
                        participants = eventDetail.participants

                    } else {
                        Log.e("SearchMapViewModel", "Réponse vide pour l'événement")
                    }
                } else {
                    // The error body may be absent, and then the log shows null.
                    val error = response.errorBody()?.string()
                    Log.e("SearchMapViewModel", "Erreur API : ${response.code()} - $error")
                }
            } catch (e: Exception) {
                Log.e("SearchMapViewModel", "Exception lors du chargement de l'événement", e)
            }
        }
    }

    /**
     * Sélectionne un participant (soit conducteur, soit passager) et met à jour l’état en conséquence.
     *
     * @param participation Informations de la participation du conducteur sélectionné.
     * @param rideLink Informations du passager sélectionné.
     *
     * Si aucun des deux n’est fourni, la sélection est réinitialisée.
     */
    fun selectParticipant(participation: UserParticipation?, rideLink: RideLink?) {
        // Participation takes precedence. If both arguments are given, rideLink is ignored. After
        // any call, at most one of the two selections is non-null.
        if (participation != null) {
            _selectedUserParticipation.value = participation
            _selectedRideLink.value = null
            Log.d(TAG, "Selected as DRIVER with idParticipation = ${participation.idParticipation}")
        } else if (rideLink != null) {
            _selectedRideLink.value = rideLink
            _selectedUserParticipation.value = null
            Log.d(TAG, "Selected as PASSENGER with rideLink = ${rideLink.id}")
        } else {
            _selectedUserParticipation.value = null
            _selectedRideLink.value = null
            Log.d(TAG, "Cleared selection")
        }
    }

}
