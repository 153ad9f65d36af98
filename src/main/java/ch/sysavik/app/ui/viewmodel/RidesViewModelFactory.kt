package ch.sysavik.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ch.sysavik.app.data.repository.RidesRepository

/**
 * Factory pour créer une instance de RidesViewModel.
 *
 * Cette classe est utilisée pour injecter des dépendances spécifiques
 * (comme le repository) dans le ViewModel lors de sa création.
 *
 * @property rideRepository Instance du Repository qui sera utilisée par le ViewModel.
 */
class RidesViewModelFactory(
    private val rideRepository: RidesRepository
) : ViewModelProvider.Factory {

    /**
     * Crée une instance du ViewModel demandé.
     *
     * @param modelClass La classe du ViewModel à instancier.
     * @return Une instance de la classe demandée.
     * @throws IllegalArgumentException si la classe demandée n'est pas compatible.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This accepts RidesViewModel or any of its supertypes, so the cast below holds for every
        // class that passes.
        if (modelClass.isAssignableFrom(RidesViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RidesViewModel(rideRepository) as T
        }
        // Any other requested class fails here instead of returning a wrong instance.
        throw IllegalArgumentException("Unknown ViewModel class") // Sinon, lancer une exception
    }
}
