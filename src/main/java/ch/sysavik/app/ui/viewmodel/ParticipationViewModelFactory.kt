/*
 * Creates ParticipationViewModel instances that share one ApiService and receive the provider's
 * token with a "Bearer " prefix.
 */
package ch.sysavik.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ch.sysavik.app.network.ApiService
import ch.sysavik.app.utils.TokenProvider

class ParticipationViewModelFactory(
    private val apiService: ApiService,
    private val tokenProvider: TokenProvider
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The token is read on each create call, so a view model keeps the token it was created
        // with.
        val authToken = "Bearer ${tokenProvider.getToken()}"
        // Whatever class is requested, a ParticipationViewModel is returned.
        @Suppress("UNCHECKED_CAST")
        return ParticipationViewModel(apiService, authToken) as T
    }
}
