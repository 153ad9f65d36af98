/*
 * Four states of a ride post: idle, sending, succeeded with a message, failed with text.
 */
package ch.sysavik.app.ui.viewmodel

sealed class RideUiState {
    object Idle : RideUiState()
    object Loading : RideUiState()
    data class Success(val message: String = "") : RideUiState()
    data class Error(val error: String) : RideUiState()
}
