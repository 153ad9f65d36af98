/*
 * Profile screen states: loading, loaded data with non-fatal error messages, or a failure message.
 */
package ch.sysavik.app.ui.viewmodel

import ch.sysavik.app.network.ProfileResponse

sealed class ProfileUiState {
    object Loading : ProfileUiState()
    data class Success(
        val data: ProfileResponse,
        val errors: List<String> = emptyList()
    ) : ProfileUiState()
    data class Error(val message: String) : ProfileUiState()
}
