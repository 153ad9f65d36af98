/*
 * Creates RideDetailViewModel with the API service and the three ids it holds, so a
 * ViewModelProvider can build that view model with constructor arguments.
 */
package ch.sysavik.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ch.sysavik.app.network.ApiService

class RideDetailViewModelFactory(
    private val apiService: ApiService,
    private val idDriver: String,
    private val idPassenger: String,
    private val idSelf: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that RideDetailViewModel cannot be assigned to is rejected with an
        // exception.
        return if (modelClass.isAssignableFrom(RideDetailViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            RideDetailViewModel(apiService, idDriver, idPassenger, idSelf) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
