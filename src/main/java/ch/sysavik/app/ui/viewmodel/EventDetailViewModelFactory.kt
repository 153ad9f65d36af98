package ch.sysavik.app.ui.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ch.sysavik.app.network.ApiService

/**
 * eventId and participationId are only logged here; the ViewModel never receives them, so the
 * caller must start the load.
 */
class EventDetailViewModelFactory(
    private val eventId: String, // eventId est déjà stocké
    private val participationId: String?,
    private val apiService: ApiService,
    private val context: Context
) : ViewModelProvider.Factory {

    init {
        Log.d("EventDetailVM", "Factory créée avec eventId = $eventId")
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts EventDetailViewModel or any of its supertypes; other classes throw.
        if (modelClass.isAssignableFrom(EventDetailViewModel::class.java)) {
            // Le ViewModel (EventDetailViewModel) n'utilise pas directement eventId dans son constructeur.
            val viewModel = EventDetailViewModel(apiService, context)

            // Ce log indique que la factory est utilisée pour créer l'instance.
            // Il ne déclenche pas directement loadEventDetail ici.
            if (eventId != "{eventId}" && eventId.isNotBlank()) {
                Log.d("EventDetailVM", "Factory: eventId ($eventId) est valide. ViewModel créé. Le chargement sera initié par le Composable/ViewModel.")
            } else {
                Log.w("EventDetailVM", "Factory: eventId ($eventId) est INVALIDE. Le chargement ne sera PAS initié par la factory.")
            }

            // The isAssignableFrom check above makes this unchecked cast hold.
            return viewModel as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
