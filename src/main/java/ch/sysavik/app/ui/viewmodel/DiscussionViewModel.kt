/*
 * Fetches the user's conversations, grouped under string keys, and publishes them with a flag
 * saying whether they should be displayed. Both flows start as an empty map and false, and each
 * response replaces them.
 */
package ch.sysavik.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.sysavik.app.data.model.ConversationItem
import ch.sysavik.app.network.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DiscussionViewModel(
    private val apiService: ApiService
) : ViewModel() {

    private val _conversationsGrouped = MutableStateFlow<Map<String, List<ConversationItem>>>(emptyMap())
    val conversationsGrouped: StateFlow<Map<String, List<ConversationItem>>> = _conversationsGrouped

    private val _displayConversations = MutableStateFlow(false)
    val displayConversations: StateFlow<Boolean> = _displayConversations

    /**
     * Each call launches its own coroutine, so when calls overlap, the one finishing last sets
     * both flows.
     */
    fun fetchConversations(userId: String) {
        viewModelScope.launch {
            try {
                val response = apiService.getUserConversations()
                _conversationsGrouped.value = response.conversations
                _displayConversations.value = response.displayConversations
            } catch (e: Exception) {
                e.printStackTrace()
                _conversationsGrouped.value = emptyMap()
                _displayConversations.value = false
            }
        }
    }
}
