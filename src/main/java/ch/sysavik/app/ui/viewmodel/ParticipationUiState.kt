package ch.sysavik.app.ui.viewmodel

import ch.sysavik.app.data.model.EventDetail

// State for Participation ViewModel
data class ParticipationUiState (
    val event :EventDetail? = null,
    val success: Boolean = false,
    val error: String? = null,
    val errorCode: ErrorCode? = null,
    val participationId: String? = null
)
