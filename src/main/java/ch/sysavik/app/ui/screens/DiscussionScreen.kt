/*
 * Lists the user's conversations under group headings, each row showing its title, last message
 * and an unread count when there is one. On first composition it asks the view model to fetch the
 * current user's conversations. It then renders whatever the grouped flow holds, and a tap on a
 * row navigates to that conversation's route.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.ui.components.ScreenContainer
import ch.sysavik.app.ui.viewmodel.DiscussionViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.SharedMessagesViewModel

/**
 * The user's conversations, grouped, each with its unread count; a tap opens the conversation.
 */
@Composable
fun DiscussionScreen(
    navController: NavHostController,
    sharedMessagesViewModel: SharedMessagesViewModel,
    languageViewModel: LanguageViewModel,
    discussionViewModel: DiscussionViewModel
) {
    // groups maps each heading to its conversations, and iterating it at the list gives one header
    // item followed by that group's rows.
    val groups by discussionViewModel.conversationsGrouped.collectAsState()
    val display by discussionViewModel.displayConversations.collectAsState()
    LaunchedEffect(Unit) {
        // The fetch runs once per composition of the screen; when there is no token provider an
        // empty user id is passed.
        discussionViewModel.fetchConversations(RetrofitInstance.getTokenProvider()?.getUserId() ?: "")
    }
    ScreenContainer(languageViewModel, navController, topBarTitle = stringResource(R.string.discussions), background = R.drawable.circlesbackground) {
        // The empty message appears when display is false or when there are no groups at all.
        if (!display || groups.isEmpty()) {
            Text(stringResource(R.string.no_conversations), color = Color.White, modifier = Modifier.padding(16.dp))
        }
        LazyColumn(Modifier.fillMaxSize()) {
            groups.forEach { (group, conversations) ->
                item { Text(group, color = Color.White, style = MaterialTheme.typography.h6, modifier = Modifier.padding(8.dp)) }
                items(conversations) { item ->
                    Card(Modifier.fillMaxWidth().padding(8.dp).clickable { navController.navigate("conversation/${item.type}/${item.id}") }) {
                        Row(Modifier.padding(8.dp)) {
                            Column(Modifier.weight(1f)) {
                                Text(item.title ?: "", style = MaterialTheme.typography.subtitle1)
                                Text(item.formattedLastMessage, style = MaterialTheme.typography.body2)
                            }
                            // The count appears only when hasUnread is true and is formatted
                            // through a string resource with unread_count as its argument.
                            if (item.hasUnread) Text(stringResource(R.string.unread_messages_count, item.unread_count), color = Color(0xFF2196F3))
                        }
                    }
                }
            }
        }
    }
}
