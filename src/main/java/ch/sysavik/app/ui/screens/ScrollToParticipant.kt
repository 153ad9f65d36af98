package ch.sysavik.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

import ch.sysavik.app.data.model.Participant

/**
 * Matches by id, not object equality; if the id is absent, the scroll position is left unchanged.
 */
suspend fun scrollToParticipant(participants: List<Participant>, listState: LazyListState, participant: Participant) {
    // Obtenir l’index du participant dans la liste
    val index = participants.indexOfFirst { it.id == participant.id }

    // Si trouvé, faire défiler jusqu’à sa position
    if (index >= 0) {
        listState.animateScrollToItem(index)
    }
}
