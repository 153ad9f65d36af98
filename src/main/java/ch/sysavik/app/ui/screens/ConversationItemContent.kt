/*
 * Renders one row of the conversation message list by index. It builds read-toggle and delete
 * callbacks bound to this context's type and id, and passes them with the message to
 * MessageItemWithZoom. An 8dp spacer follows each row.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ch.sysavik.app.data.model.Message
import ch.sysavik.app.ui.viewmodel.ConversationViewModel
import ch.sysavik.app.ui.viewmodel.SharedMessagesViewModel

/**
 * Item content for the conversation messages list in [ConversationScreen].
 */
internal class ConversationItemContent(
    private val items: List<Message>,
    private val viewModel: ConversationViewModel,
    private val sharedViewModel: SharedMessagesViewModel,
    private val contextType: String,
    private val contextId: Int,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val message = items[index]
        // Keying remember on the view models and context reuses one lambda across recompositions,
        // so the row is not handed a new callback each time. Changing any key rebuilds it.
        val onToggleRead = remember(viewModel, sharedViewModel, contextType, contextId) {
            { messageId: Int ->
                viewModel.toggleReadStatus(messageId)
                // Refetches the unread count for the same context after each toggle, so the shared
                // count can follow the change.
                sharedViewModel.fetchUnreadMessagesCount(contextType, contextId)
            }
        }
        // sharedViewModel is not a key here because this lambda never uses it.
        val onDelete = remember(viewModel, contextType, contextId) {
            { messageId: Int ->
                viewModel.deleteMessage(contextType, contextId, messageId)
            }
        }
        MessageItemWithZoom(
            message,
            onToggleRead,
            onDelete,
        )
        // The spacer is added after every row, including the last.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
