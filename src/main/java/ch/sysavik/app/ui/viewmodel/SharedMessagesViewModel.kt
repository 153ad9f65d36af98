package ch.sysavik.app.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.sysavik.app.network.ServiceLocator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Unread message counts shared by the screens of the activity, keyed "contextType:contextId".
 * A missing key means no unread message. The contexts asked for are fetched again whenever a read
 * mark changes.
 */
class SharedMessagesViewModel : ViewModel() {

    private val _unreadMessagesCount = MutableStateFlow<Map<String, Int>>(emptyMap())
    val unreadMessagesCount: StateFlow<Map<String, Int>> = _unreadMessagesCount

    private val watched = mutableSetOf<Pair<String, Int?>>()

    init {
        viewModelScope.launch {
            ConversationViewModel.EventBus.refreshUnreadMessages.collect {
                watched.toList().forEach { (type, id) -> fetchUnreadMessagesCount(type, id) }
            }
        }
    }

    fun fetchUnreadMessagesCount(context: String, contextId: Int?) {
        watched += context to contextId
        viewModelScope.launch {
            try {
                val response = ServiceLocator.apiService.getUnreadMessagesCount(context, contextId)
                val items = response.body()
                if (response.isSuccessful && items != null) {
                    _unreadMessagesCount.update { counts ->
                        // The asked context counts 0 unless an item says otherwise.
                        val base = if (contextId != null) counts + ("$context:$contextId" to 0) else counts
                        base + items.associate { "${it.contextType}:${it.contextId}" to it.unreadCount }
                    }
                }
            } catch (e: Exception) {
                Log.e("SharedMessagesVM", "Erreur compteur non lus", e)
            }
        }
    }
}
