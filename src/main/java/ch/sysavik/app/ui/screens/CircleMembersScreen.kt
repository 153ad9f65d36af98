/*
 * Shows a circle's members, filtered by a search keyword and by the view model's default role
 * filters. On entry it tells the view model who the current user is and then loads the members,
 * and a separate effect turns invite results into toasts. An admin sees per-member actions chosen
 * by the member's status, and the invite button first asks for the contacts permission and then
 * opens the invite dialog. Accept, refuse and kick pass the membership id, while promote and
 * demote pass the user id.
 */
package ch.sysavik.app.ui.screens

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.ui.components.BlablaButton
import ch.sysavik.app.ui.components.BlablaOutlinedTextField
import ch.sysavik.app.ui.components.InviteMemberDialog
import ch.sysavik.app.ui.components.ScreenContainer
import ch.sysavik.app.ui.viewmodel.CircleMembersViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.utils.CircleMemberStatusText
import ch.sysavik.app.utils.getDefaultAvatar

/**
 * The members of a circle. An admin accepts or refuses a candidate, kicks, promotes or demotes a
 * member and invites by e-mail.
 */
@Composable
fun CircleMembersScreen(circleId: String, circleName: String, isAdmin: Boolean, languageViewModel: LanguageViewModel, navController: NavHostController) {
    // The view model comes from the current ViewModelStoreOwner, so it survives recompositions of
    // this screen.
    val vm: CircleMembersViewModel = viewModel()
    val context = LocalContext.current
    // The selected language is collected here so that invites are sent with the current locale.
    val locale by languageViewModel.selectedLanguage.collectAsState()
    var showInvite by remember { mutableStateOf(false) }
    var keyword by remember { mutableStateOf("") }
    // The dialog opens whatever the answer: without READ_CONTACTS it only offers no suggestions.
    val askContacts = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { showInvite = true }

    // This reruns whenever circleId or isAdmin changes. The current user is set before loading so
    // that currentUserId is ready when the rows decide at the admin check whether to show actions.
    LaunchedEffect(circleId, isAdmin) {
        // The role is passed as "admin" or null, and the user id is null when there is no token
        // provider.
        vm.setCurrentUser(RetrofitInstance.getTokenProvider()?.getUserId(), if (isAdmin) "admin" else null)
        vm.loadMembers(circleId)
    }
    // Every message emitted by inviteResultEvent shows as a long toast for as long as the screen
    // is composed.
    LaunchedEffect(Unit) {
        vm.inviteResultEvent.collect { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
    }
    // Both the filters and the list are recomputed on each recomposition, so a keyword change
    // takes effect immediately.
    val filters = vm.getDefaultFilters()
    // A member is kept only if both tests pass. An empty keyword matches every pseudo, because
    // contains("") is true. The keyword "an" matches "Jean" and "ANNA" because case is ignored.
    val shown = vm.members.filter { it.status in filters.selectedRoles && it.pseudo.contains(keyword, ignoreCase = true) }

    ScreenContainer(languageViewModel, navController, topBarTitle = circleName, background = R.drawable.circlesbackground) {
        Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            BlablaOutlinedTextField(keyword, { keyword = it }, stringResource(R.string.search), Modifier.fillMaxWidth())
            if (isAdmin) {
                // The dialog is not opened here; it opens in the permission callback once the user
                // has answered.
                BlablaButton(onClick = { askContacts.launch(Manifest.permission.READ_CONTACTS) }, text = stringResource(R.string.invite_member))
            }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            items(shown) { member ->
                Card(Modifier.fillMaxWidth().padding(8.dp)) {
                    Column(Modifier.padding(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Image(painterResource(member.getDefaultAvatar()), contentDescription = null, modifier = Modifier.size(40.dp))
                            Text(member.pseudo)
                            CircleMemberStatusText(member.status)
                        }
                        // An admin never sees action buttons on their own row.
                        if (isAdmin && member.idUser != vm.currentUserId) {
                            Row {
                                // The status picks the actions: "candidate" gets accept and
                                // refuse, "member" gets promote and kick, "admin" gets demote, and
                                // any other status gets none.
                                when (member.status) {
                                    "candidate" -> {
                                        // Accept and refuse act on the membership id.
                                        TextButton(onClick = { vm.accept(circleId, member.id) }) { Text(stringResource(R.string.accept)) }
                                        TextButton(onClick = { vm.refuse(circleId, member.id) }) { Text(stringResource(R.string.refuse)) }
                                    }
                                    "member" -> {
                                        // Promote takes the user id, while kick takes the
                                        // membership id.
                                        TextButton(onClick = { vm.promote(circleId, member.idUser) }) { Text(stringResource(R.string.promote)) }
                                        TextButton(onClick = { vm.kick(circleId, member.id) }) { Text(stringResource(R.string.kick)) }
                                    }
                                    "admin" -> TextButton(onClick = { vm.demote(circleId, member.idUser) }) { Text(stringResource(R.string.demote)) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog stays composed while showInvite is true; both dismiss and invite close it.
    if (showInvite) {
        // An invite sends the chosen value with the current locale and then closes the dialog.
        InviteMemberDialog(
            onDismiss = { showInvite = false },
            onInvite = { vm.inviteUserToCircle(it, locale); showInvite = false },
            context = context
        )
    }
}
