/*
 * Shows a circle: a header that expands to the description, role-dependent actions, an event
 * filter panel and an event list that pages in more events as the user scrolls. The screen reads
 * the circle view model's state flows and the activity-wide unread counts. A snapshot of the last
 * visible list index triggers fetchMoreEvents once the loading footer comes into view. Members get
 * chat with a badge, members and leave; visitors who have not applied get apply; everyone else
 * sees a pending text.
 */
package ch.sysavik.app.ui.screens

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.ui.components.BlablaButton
import ch.sysavik.app.ui.components.BlablaIconButtonWithBadge
import ch.sysavik.app.ui.components.ScreenContainer
import ch.sysavik.app.ui.viewmodel.GalaxyViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.SharedMessagesViewModel
import ch.sysavik.app.utils.HtmlTextWithImages
import ch.sysavik.app.utils.postulateToCircle
import kotlinx.coroutines.launch

/**
 * A circle's page: its header, the actions of a member (chat, members, leave) or of a visitor
 * (apply), and the circle's events with their filters.
 */
@Composable
fun GalaxyScreen(circleId: Int, viewModel: GalaxyViewModel, languageViewModel: LanguageViewModel, navController: NavHostController) {
    val uiState by viewModel.uiState.collectAsState()
    val filters by viewModel.filters.collectAsState()
    val eventTypes by viewModel.eventTypes.collectAsState()
    // isLoading is kept as a State rather than delegated, so it can be handed whole to the loading
    // footer item.
    val isLoading = viewModel.isLoading.collectAsState()
    val hasApplied by viewModel.hasApplied.collectAsState()
    // The conversation's unread count is the activity-wide one, which follows the read marks.
    val sharedMessagesViewModel: SharedMessagesViewModel = viewModel(LocalContext.current as ComponentActivity)
    val unreadMessagesCount by sharedMessagesViewModel.unreadMessagesCount.collectAsState()
    val scope = rememberCoroutineScope()
    // The description expands and collapses by tapping the header row, and the state survives
    // recomposition.
    val expanded = remember { mutableStateOf(false) }
    // This flag disables the leave button and is handed to the leave routine.
    val isSubmitting = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    LaunchedEffect(circleId) {
        // The circle's unread count is requested under the "circle" context type, again whenever
        // circleId changes.
        sharedMessagesViewModel.fetchUnreadMessagesCount("circle", circleId)
    }

    // snapshotFlow emits only when the last visible index changes, so merely scrolling within the
    // same range does not call the view model.
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }.collect { last ->
            val data = (viewModel.uiState.value as? UIState.Success)?.data ?: return@collect
            // The loading footer sits at index events.size. With 20 events it is index 20, so when
            // it becomes visible and no load is running, more events are fetched.
            if (last >= data.events.size && !viewModel.isLoading.value) viewModel.fetchMoreEvents()
        }
    }

    // The title falls back to a generic circles label while loading or on error.
    val title = (uiState as? UIState.Success)?.data?.circle?.name ?: stringResource(R.string.circles)
    ScreenContainer(languageViewModel, navController, topBarTitle = title, background = R.drawable.circlesbackground) {
        when (val state = uiState) {
            is UIState.Loading -> LoadingScreen()
            is UIState.Error -> Column(Modifier.padding(16.dp)) {
                Text(state.message, color = Color.Red)
                // Retry reloads the whole circle page, not just the events.
                BlablaButton(onClick = { viewModel.fetchGalaxyData() }, text = stringResource(R.string.retry))
            }
            is UIState.Success -> {
                val data = state.data
                val circle = data.circle
                Card(Modifier.fillMaxWidth().padding(8.dp)) {
                    Column(Modifier.padding(8.dp)) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            modifier = Modifier.clickable { expanded.value = !expanded.value }
                        ) {
                            Text(circle.name, style = MaterialTheme.typography.h6)
                            GalaxyHeaderPublicLabel(circle)
                            GalaxyHeaderMembers(circle)
                            GalaxyHeaderExpandIcon(expanded)
                        }
                        if (expanded.value) HtmlTextWithImages(circle.description)
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The branches are exclusive. Members get chat, members and leave.
                            // Non-members who have not applied and are not candidates get apply.
                            // Everyone else sees pending.
                            if (data.isMember) {
                                BlablaIconButtonWithBadge(
                                    onClick = { navController.navigate("conversation/circle/${circle.id}") },
                                    icon = Icons.Default.Chat,
                                    contentDescription = stringResource(R.string.conversation),
                                    showBadge = true,
                                    badgeCount = unreadMessagesCount["circle:${circle.id}"] ?: data.unreadMessagesCount
                                )
                                BlablaButton(
                                    onClick = { navController.navigate("members/${circle.id}/${Uri.encode(circle.name)}/${data.isAdmin}") },
                                    text = stringResource(R.string.members)
                                )
                                // The leave routine runs in the composition's coroutine scope, and
                                // the button stays disabled while isSubmitting is true.
                                BlablaButton(
                                    onClick = { scope.launch { GalaxyHeaderLeaveCircle(viewModel, isSubmitting) } },
                                    text = stringResource(R.string.leave_circle),
                                    enabled = !isSubmitting.value,
                                    color = Color(0xFFD32F2F)
                                )
                            } else if (!hasApplied && !circle.isCandidate) {
                                BlablaButton(
                                    onClick = { scope.launch { if (postulateToCircle(circleId)) viewModel.fetchGalaxyData() } },
                                    text = stringResource(R.string.apply_to_circle)
                                )
                            } else {
                                Text(stringResource(R.string.pending))
                            }
                        }
                    }
                }
                // Applying filters hands the new filters to the view model, which owns the current
                // filter state read above.
                FilterSection(
                    eventTypes = eventTypes,
                    onApplyFilters = { viewModel.updateFilters(it) },
                    filters = filters,
                    languageViewModel = languageViewModel
                )
                LazyColumn(Modifier.fillMaxSize(), state = listState) {
                    // Events are keyed by index, and each row's content lambda is built with the
                    // full list and then invoked with this item scope and that index.
                    items(data.events.size) { index ->
                        ItemsInlinedItemContent(data.events, navController, languageViewModel)(this, index)
                    }
                    // This footer is always the last item, at index events.size, which is the
                    // index the scroll watcher compares against.
                    item { HomeScreenLoadingItem(isLoading) }
                }
            }
        }
    }
}
