/*
 * Holds the state of one conversation screen, addressed by a context type and id. Each piece of
 * state (messages, context data, loading flag, error and info text, draft text and attached image)
 * lives in a private MutableStateFlow and is exposed read-only. loadConversation fetches the
 * conversation from ApiService, turns the raw message maps into Message objects and sorts them.
 * sendMessage and deleteMessage call the server and then reload. toggleReadStatus patches the
 * local list and signals other listeners through EventBus.
 */
package ch.sysavik.app.ui.viewmodel

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.sysavik.app.data.model.ContextData
import ch.sysavik.app.data.model.ConversationResponse
import ch.sysavik.app.data.model.Message
import ch.sysavik.app.network.ApiService
import ch.sysavik.app.utils.BlablaDateUtils
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ConversationViewModel(
    private val apiService: ApiService
) : ViewModel() {

    private val _messages = MutableStateFlow<List<Message>>(emptyList())
    val messages: StateFlow<List<Message>> = _messages

    private val _contextData = MutableStateFlow<ContextData?>(null)
    val contextData: StateFlow<ContextData?> = _contextData

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _errorMsg = MutableStateFlow<String?>(null)
    val errorMsg: StateFlow<String?> = _errorMsg

    private val _messageText = MutableStateFlow("")
    val messageText: StateFlow<String> = _messageText

    private val _attachedImage = MutableStateFlow<Uri?>(null)
    val attachedImage: StateFlow<Uri?> = _attachedImage

    private val _infoMsg = MutableStateFlow<String?>(null)
    val infoMsg: StateFlow<String?> = _infoMsg

    /**
     * addImage and setImage both replace any earlier attachment, and setImage(null) does the same
     * as clearImage.
     */
    fun addImage(uri: Uri) { _attachedImage.value = uri }
    fun clearImage() { _attachedImage.value = null }
    fun updateMessageText(newText: String) { _messageText.value = newText }
    fun setImage(uri: Uri?) { _attachedImage.value = uri }

    fun deleteMessage(contextType: String, contextId: Int, messageId: Int) {
        viewModelScope.launch {
            try {
                Log.d("ConversationVM", "Deleting message with ID: $messageId")

                apiService.deleteMessage(contextType, contextId, messageId)

                // loadConversation only launches another coroutine and returns at once, so the
                // info message is set before the reloaded list arrives.
                loadConversation(contextType, contextId)
                _infoMsg.value = "message_deleted"
            } catch (e: Exception) {
                // On failure the info message is cleared and the error is logged and shown.
                Log.e("ConversationVM", "Erreur suppression message", e)
                _infoMsg.value = null
                _errorMsg.value = e.localizedMessage
            }
        }
    }


    fun toggleReadStatus(messageId: Int) {
        viewModelScope.launch {
            try {
                val response = apiService.toggleRead(messageId)

                // When success is false, nothing changes and no error is shown.
                if (response.success) {
                    // ✅ Mise à jour locale de l'état
                    _messages.update { currentList ->
                        currentList.map {
                            // A message is marked read only when newStatus is exactly 1, and any
                            // other value marks it unread. Messages with other ids keep their
                            // state.
                            if (it.id == messageId) it.copy(isRead = response.newStatus == 1) else it
                        }
                    }

                    // ✅ Émettre un refresh
                    EventBus.refreshUnreadMessages.emit(Unit)
                }

            } catch (e: Exception) {
                // Failures are only logged: no error text is set and the list stays as it was.
                Log.e("ConversationVM", "Erreur toggle read", e)
            }
        }
    }




    fun onMessageTextChanged(newText: String) {
        _messageText.value = newText
    }

    fun loadConversation(contextType: String, contextId: Int) {
        viewModelScope.launch {
            // Overlapping loads, such as one from a delete and one from a send, each reset the
            // flag in finally, so the first to finish clears it while the other is still running.
            _isLoading.value = true
            try {
                val response: ConversationResponse =
                    apiService.getConversation(contextType, contextId)

                _contextData.value = response.contextData

                val currentUserId = response.currentUserId
                // mapNotNull drops any entry parseMessage rejects, so one malformed message does
                // not fail the whole load.
                val messageList = response.messages.mapNotNull { msgMap ->
                    parseMessage(msgMap, currentUserId)
                }

                // Sorting compares the raw timestamp strings as text, so the order is
                // chronological only when that text sorts that way, for example fixed-width and
                // year-first. An empty timestamp sorts first.
                _messages.value = messageList.sortedBy { it.timestamp }
                // An earlier error is cleared only when a load succeeds.
                _errorMsg.value = null
            } catch (e: Exception) {
                Log.e("ConversationVM", "Erreur chargement conversation", e)
                _errorMsg.value = e.localizedMessage
            } finally {
                _isLoading.value = false
            }
        }
    }

    private fun parseMessage(msgMap: Map<String, Any>, currentUserId: Int): Message? {
        return try {
            // Numbers are accepted only as Double, so 42.0 becomes 42, while a missing id or one
            // of another type rejects the whole message.
            val id = (msgMap["id"] as? Double)?.toInt() ?: return null
            val content = msgMap["text"] as? String ?: ""
            // A missing author id becomes 0, which counts as the current user only if
            // currentUserId is also 0.
            val authorId = (msgMap["authorId"] as? Double)?.toInt() ?: 0
            val authorName = msgMap["authorName"] as? String
            val rawTimestamp = msgMap["timestamp"] as? String ?: ""
            val isRead = msgMap["isRead"] as? Boolean ?: false
            val imageUrl = msgMap["imageUrl"] as? String
            val formattedTimestamp = BlablaDateUtils.formatDateTimeCompat(rawTimestamp)

            // isFromCurrentUser compares the parsed author id with the id returned in the same
            // response.
            Message(
                id = id,
                text = content,
                imageUrl = imageUrl,
                authorId = authorId,
                authorName = authorName,
                timestamp = rawTimestamp,
                formattedTimestamp = formattedTimestamp,
                isFromCurrentUser = (authorId == currentUserId),
                isRead = isRead
            )
        } catch (e: Exception) {
            // Any exception while building the message drops only this entry.
            Log.e("ConversationVM", "Erreur parsing message", e)
            null
        }
    }

    private fun getCurrentUserId(): Int {
        return 123 // TODO : récupérer dynamiquement
    }

    fun sendMessage(contextType: String, contextId: Int, context: Context, text: String, imageUri: Uri?) {
        val cleanText = text.trim()
        // Whitespace-only text with no image is ignored silently, for example "  " trims to "" and
        // returns here without setting an error.
        if (cleanText.isEmpty() && imageUri == null) return

        viewModelScope.launch {
            try {
                // With an image, the trimmed text is sent as its own part even when it is empty.
                if (imageUri != null) {
                    val file = uriToFile(context, imageUri)
                    val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
                    val imagePart = MultipartBody.Part.createFormData("image", file.name, requestFile)
                    val textPart = cleanText.toRequestBody("text/plain".toMediaTypeOrNull())

                    // The temporary copy of the image is deleted once it is sent or refused.
                    try { apiService.sendMessageWithImage(contextType, contextId, textPart, imagePart) } finally { file.delete() }
                } else {
                    // ✅ Envoi de texte uniquement
                    apiService.sendMessage(contextType, contextId, cleanText)
                }

                // Draft text and image are cleared only after a successful send. On failure both
                // stay as they were, and the error is shown.
                loadConversation(contextType, contextId)
                // An error during the reload is reported by loadConversation itself, not by this
                // catch.
                _messageText.value = ""
                clearImage()

            } catch (e: Exception) {
                Log.e("ConversationVM", "Erreur envoi message", e)
                _errorMsg.value = e.localizedMessage
            }
        }

    }

    private fun uriToFile(context: Context, uri: Uri): File {
        val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
        // The content behind uri is copied into a new file in the cache directory, named after the
        // current time in milliseconds, so it can be sent as a file-backed body.
        val tempFile = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
        // use closes both streams even if the copy throws.
        inputStream?.use { input -> tempFile.outputStream().use { output -> input.copyTo(output) } }
        return tempFile
    }

    /**
     * One instance is shared by every ConversationViewModel in the process.
     */
    object EventBus {
        /**
         * A MutableSharedFlow with no replay or buffer suspends emit until every current collector
         * has received the event, and an event emitted with no collectors is lost.
         */
        val refreshUnreadMessages = MutableSharedFlow<Unit>()
    }
}
