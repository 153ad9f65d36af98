/*
 * Loads and updates the user profile through the API and exposes the outcome as one state flow
 * that starts in Loading. A successful update triggers a fresh load. A refused update keeps the
 * previously loaded profile on screen with the server's errors attached, or falls back to an error
 * state if no profile had been loaded.
 */
package ch.sysavik.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ch.sysavik.app.network.ApiService
import ch.sysavik.app.network.ProfileUpdateRequest

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val api: ApiService
) : ViewModel() {

    /**
     * Only this class writes the state; observers read it through uiState, which exposes the same
     * flow as read-only.
     */
    private val _uiState = MutableStateFlow<ProfileUiState>(ProfileUiState.Loading)
    val uiState: StateFlow<ProfileUiState> = _uiState

    fun loadProfile() {
        viewModelScope.launch {
            try {
                val response = api.getProfile()
                _uiState.value = ProfileUiState.Success(response)
            } catch (e: Throwable) {
                // A failure with no localized message falls back to the fixed network-error text.
                _uiState.value = ProfileUiState.Error(e.localizedMessage ?: "Erreur réseau")
            }
        }
    }

    fun updateProfile(
        email: String,
        pseudo: String,
        password: String?,
        confirmPassword: String?,
        address: String?
    ) {
        viewModelScope.launch {
            // The loaded profile is kept so that form errors can be shown with it.
            val loaded = (uiState.value as? ProfileUiState.Success)?.data
            // The snapshot above must be taken before this line, since switching to Loading
            // discards the Success value it is read from.
            _uiState.value = ProfileUiState.Loading
            try {
                val request = ProfileUpdateRequest(
                    email = email,
                    pseudo = pseudo,
                    password = password,
                    confirmPassword = confirmPassword,
                    address = address
                )
                val response = api.updateProfile(request)
                if (response.success) {
                    // The state stays Loading until this separate coroutine replaces it.
                    loadProfile() // Re-fetch profile after update
                } else {
                    if (loaded != null) {
                        _uiState.value = ProfileUiState.Success(
                            data = loaded,
                            errors = response.errors ?: emptyList()
                        )
                    } else {
                        // With no profile to show, the errors are joined into one message, and a
                        // null error list gives the fixed unknown-error text.
                        _uiState.value = ProfileUiState.Error(response.errors?.joinToString() ?: "Erreur inconnue")
                    }
                }
            } catch (e: Throwable) {
                _uiState.value = ProfileUiState.Error(e.localizedMessage ?: "Erreur réseau")
            }
        }
    }
}
