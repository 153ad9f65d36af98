/*
 * Creates AuthViewModel instances for a ViewModelProvider, giving each one this factory's
 * TokenProvider; a request for any other class throws.
 */
package ch.sysavik.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ch.sysavik.app.ui.viewmodel.AuthViewModel
import ch.sysavik.app.utils.TokenProvider

class AuthViewModelFactory(
    private val tokenProvider: TokenProvider
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is also true for supertypes of AuthViewModel, so a request for
        // ViewModel itself gets an AuthViewModel.
        if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AuthViewModel(tokenProvider) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
