package ch.sysavik.app.ui.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.sysavik.app.data.model.CircleMember
import ch.sysavik.app.data.model.CircleMemberRaw
import ch.sysavik.app.data.model.InviteMemberRequest
import ch.sysavik.app.data.model.MemberFilters
import ch.sysavik.app.network.ApiService
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.util.Locale

class CircleMembersViewModel : ViewModel() {

    private val api = ApiService.create()
    /**
     * Rendezvous channel: send suspends until a collector takes the message, and each message
     * reaches one collector only once.
     */
    private val _inviteResultEvent = Channel<String>()
    val inviteResultEvent: Flow<String> = _inviteResultEvent.receiveAsFlow()
    fun setInviteMessage(message: String) {
        viewModelScope.launch {
            _inviteResultEvent.send(message)
        }
    }

    // État des membres affichés dans l'écran
    var members by mutableStateOf<List<CircleMember>>(emptyList())
        private set

    // État du chargement (pratique pour afficher un loader)
    var isLoading by mutableStateOf(false)

    // ID de l'utilisateur actuellement connecté
    var currentUserId: String? by mutableStateOf(null)
        private set

    // Rôle de l'utilisateur dans le Circle (admin, member, etc.)
    var currentUserRole: String? by mutableStateOf(null)
        private set

    // ID du Circle actuel (utilisé pour les invitations)
    var currentCircleId: String? by mutableStateOf(null)
        private set

    var inviteResultMessage: String? by mutableStateOf(null)
        private set

    fun setCurrentUser(id: String?, role: String?) {
        currentUserId = id
        currentUserRole = role
    }

    fun clearInviteResultMessage() {
        inviteResultMessage = null
    }

    // Charger les membres d’un cercle via l’API
    fun loadMembers(circleId: String) {
        viewModelScope.launch {
            // Set before the request so later invitations target this circle even if loading
            // fails.
            currentCircleId = circleId
            isLoading = true
            // Any failure yields an empty list, so earlier members are replaced rather than kept.
            val raw = try { api.getCircleMembers(circleId) } catch (_: Exception) { emptyList<CircleMemberRaw>() }
            members = raw.map { it.toCircleMember() }
            isLoading = false
        }
    }

    // Permet d’inviter un utilisateur au cercle via son adresse email
    fun inviteUserToCircle(email: String, selectedLanguage: Locale) {
        viewModelScope.launch {
            try {
                // The circle id must parse as an Int; otherwise no request is sent and no message
                // is emitted.
                val circleId = currentCircleId?.toIntOrNull() ?: return@launch
                val response = api.inviteMember(
                    InviteMemberRequest(
                        circleId,
                        email,
                        selectedLanguage.language
                    )
                )
                if (response.isSuccessful) {
                    setInviteMessage("Invitation envoyée à $email")
                } else {
                    // For example, a 404 response gives "Erreur : 404 - …" with the HTTP reason
                    // text.
                    setInviteMessage("Erreur : ${response.code()} - ${response.message()}")
                }
            } catch (e: Exception) {
                setInviteMessage("Échec de l’invitation : ${e.message}")
            }
        }
    }

    // An admin action: a failed call is reported like an invitation.
    private fun adminAction(action: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                action()
            } catch (e: Exception) {
                setInviteMessage("Erreur : ${e.message}")
            }
        }
    }

    // Action admin : accepter un membre, puis recharger la liste
    fun accept(circleId: String, id: String?) {
        adminAction {
            api.acceptMember(circleId, id ?: return@adminAction)
            // Starts its own coroutine, so the reload is not awaited here; it only runs if the
            // call above returned without throwing.
            loadMembers(circleId)
        }
    }

    // Action admin : refuser un membre, puis recharger la liste
    fun refuse(circleId: String, id: String?) {
        adminAction {
            api.refuseMember(circleId, id ?: return@adminAction)
            loadMembers(circleId)
        }
    }

    // Action admin : exclure un membre, puis recharger la liste
    fun kick(circleId: String, id: String?) {
        adminAction {
            api.kickMember(circleId, id ?: return@adminAction)
            loadMembers(circleId)
        }
    }

    fun promote(circleId: String, userId: String?) {
        // Without a user id, nothing is sent.
        if (userId == null) return
        adminAction {
            val response = api.promoteMember(circleId, userId)
            // The list is reloaded only when the server reports success.
            if (response.isSuccess) {
                loadMembers(circleId)
            }
        }
    }

    fun demote(circleId: String, userId: String?) {
        if (userId == null) return
        adminAction {
            val response = api.demoteMember(circleId, userId)
            if (response.isSuccess) {
                loadMembers(circleId)
            }
        }
    }

    fun getDefaultFilters(): MemberFilters {
        // Admins and members are always shown; only an admin viewer also gets pending and
        // candidate, giving four statuses.
        val statuses = mutableSetOf("admin", "member")
        if (currentUserRole == "admin") {
            statuses.addAll(listOf("pending", "candidate"))
        }
        return MemberFilters("", statuses)
    }
}
