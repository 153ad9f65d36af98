package ch.sysavik.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ch.sysavik.app.network.ApiService

/**
 * Fabrique personnalisée pour instancier [SearchMapViewModel],
 * afin de passer des paramètres spécifiques au ViewModel
 * qui ne peuvent pas être injectés de manière classique.
 *
 * @property eventId Identifiant de l’événement à afficher sur la carte.
 * @property participationId Identifiant de la participation à l’événement.
 * @property apiService Instance du service API nécessaire pour interagir avec le backend.
 */
class SearchMapViewModelFactory(
    private val eventId: String,
    private val participationId: String,
    private val apiService: ApiService)
    : ViewModelProvider.Factory {

    /**
     * Suppressing at the function level covers the cast in the return below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This accepts SearchMapViewModel or its supertypes. Every instance created by this
        // factory shares the same eventId and participationId.
        if (modelClass.isAssignableFrom(SearchMapViewModel::class.java)) {
            return SearchMapViewModel(eventId, participationId, apiService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
