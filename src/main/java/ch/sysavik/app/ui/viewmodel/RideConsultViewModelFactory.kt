/*
 * Creates RideConsultViewModel instances bound to one ApiService, ride id and user id, so the
 * lifecycle provider can build a view model that needs these constructor arguments.
 */
package ch.sysavik.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ch.sysavik.app.network.ApiService

class RideConsultViewModelFactory(
    private val apiService: ApiService,
    private val idRides: String,
    private val idSelf: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(RideConsultViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RideConsultViewModel(apiService, idRides, idSelf) as T
        }
        // Requests for any class that is neither RideConsultViewModel nor one of its supertypes
        // end here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
