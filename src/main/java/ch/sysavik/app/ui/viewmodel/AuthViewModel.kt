/*
 * Exposes the sign-in status as a StateFlow that starts at Loading. initialize resolves it from
 * the token provider, onLoginSuccess saves a token and then marks the user Authenticated, and
 * getUserId reads the id straight from the provider.
 */
package ch.sysavik.app.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.sysavik.app.utils.TokenProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel gérant l'état d'authentification de l'application
 */
class AuthViewModel(private val tokenProvider: TokenProvider) : ViewModel() {
    
    private val _authState = MutableStateFlow(AuthState.Loading)
    val authState: StateFlow<AuthState> = _authState

    /**
     * The state stays Loading until a launched check finishes, so each repeated call made before
     * then launches another check.
     */
    fun initialize() {
        // Ne vérifier l'état que si on est en état Loading
        if (_authState.value == AuthState.Loading) {
            checkAuthState()
        }
    }

    private fun checkAuthState() {
        viewModelScope.launch {
            val isLoggedIn = tokenProvider.isUserLoggedIn()
            _authState.value = if (isLoggedIn) {
                AuthState.Authenticated
            } else {
                AuthState.Unauthenticated
            }
        }
    }

    fun onLoginSuccess(token: String) {
        viewModelScope.launch {
            // The state changes only after saveToken returns, so if saveToken throws, the state
            // stays as it was.
            tokenProvider.saveToken(token)
            _authState.value = AuthState.Authenticated
        }
    }

    fun getUserId(): String {
        Log.d("AuthViewModel", "getUserId called")
        val userId = tokenProvider.getUserId();
        Log.d("AuthViewModel", "Dans AuthViewModel - UserId: $userId")
        return userId
    }
}
