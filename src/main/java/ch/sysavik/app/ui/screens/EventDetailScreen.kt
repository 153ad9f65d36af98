/*
 * Shows an event's details, weather, map and participants, and offers participation, chat and
 * carpooling actions. The load effect reruns whenever the event or participation id changes.
 * Rendering branches on whether a detail is present and whether it is loading. The user's own
 * participation decides the map's highlighted entry and, through its travel type, which search map
 * the carpooling button opens. The chat button appears only for participants and organizers.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.data.model.MapState
import ch.sysavik.app.data.model.SearchType
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.ui.components.BlablaButton
import ch.sysavik.app.ui.components.BlablaIconButtonWithBadge
import ch.sysavik.app.ui.components.ScreenContainer
import ch.sysavik.app.ui.viewmodel.EventDetailViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.utils.EventMapOSM
import ch.sysavik.app.utils.HtmlTextWithImages

/**
 * An event with its place, organizer, circles, description, weather and participants. It leads to
 * the participation form and, for a driver or a passenger, to the search map of ride partners.
 */
@Composable
fun EventDetailScreen(
    eventId: Int?,
    participationId: String?,
    navController: NavHostController,
    eventDetailViewModel: EventDetailViewModel,
    languageViewModel: LanguageViewModel
) {
    LaunchedEffect(eventId, participationId) {
        // The event id is passed as a string, and the view model decides whether a reload is
        // needed.
        eventDetailViewModel.loadEventDetailIfNecessary(eventId?.toString(), participationId)
    }
    val event by eventDetailViewModel.eventDetail.collectAsState()
    val isLoading by eventDetailViewModel.isLoading.collectAsState()
    val errorMessage by eventDetailViewModel.errorMessage.collectAsState()
    val weatherList by eventDetailViewModel.weatherList.collectAsState()
    // The same MapState instance is kept across recompositions and handed to the map.
    val mapState = remember { MapState() }
    // When there is no token provider, an empty user id is passed to the map.
    val currentUserId = RetrofitInstance.getTokenProvider()?.getUserId() ?: ""

    ScreenContainer(languageViewModel, navController, topBarTitle = event?.title ?: stringResource(R.string.event), background = R.drawable.background) {
        val detail = event
        when {
            // The loader shows only while there is no detail, so an event that is already loaded
            // stays visible during a reload.
            detail == null && isLoading -> LoadingScreen()
            // When loading has finished without a detail, the view model's error message is shown,
            // or a not-found text when the message is null.
            detail == null -> Text(errorMessage ?: stringResource(R.string.event_not_found), color = Color.Red)
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.fillMaxWidth()) {
                            Text(detail.title, style = MaterialTheme.typography.h6)
                            // Date and time go through the language view model, so they follow the
                            // selected language.
                            Text("${languageViewModel.formatDate(detail.date)} ${languageViewModel.formatTime(detail.time)}")
                            detail.place?.address?.let { Text(it) }
                            detail.creator?.let { Text("${stringResource(R.string.organizor)} : ${it.pseudo}") }
                            // Circle names are joined with ", " and the line is omitted when there
                            // are none.
                            if (detail.circles.isNotEmpty()) Text(detail.circles.joinToString { it.name })
                            HtmlTextWithImages(detail.description)
                        }
                    }
                }
                // Each weather entry becomes one white text row showing the date, the temperature
                // in °C and the condition.
                items(weatherList) { weather ->
                    Text("${weather.date} : ${weather.temperature}°C, ${weather.condition}", color = Color.White)
                }
                item {
                    // The participation matching participationId is preferred; otherwise the
                    // user's first one is used, or null when the user has none.
                    val own = detail.userParticipations.find { it.idParticipation == participationId }
                        ?: detail.userParticipations.firstOrNull()
                    EventMapOSM(detail, detail.participants, currentUserId, own, mapState,
                        Modifier.fillMaxWidth().height(250.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        BlablaButton(onClick = { navController.navigate("participate/${detail.id}") },
                            text = stringResource(R.string.participate))
                        // Travel type 1 maps to a driver seeking passengers and 2 to a passenger
                        // seeking a driver. Any other value, or no own participation, gives null
                        // and hides the carpooling button.
                        val searchType = when (own?.travelType) {
                            1 -> SearchType.DRIVER_LOOKING_FOR_PASSENGERS
                            2 -> SearchType.PASSENGER_LOOKING_FOR_DRIVER
                            else -> null
                        }
                        // The chat button is shown only to participants or the organizer, and it
                        // never shows a badge.
                        if (detail.isParticipating || detail.isOrganizer) {
                            BlablaIconButtonWithBadge(
                                onClick = { navController.navigate("conversation/event/${detail.id}") },
                                icon = Icons.Default.Chat,
                                contentDescription = stringResource(R.string.conversation),
                                showBadge = false
                            )
                        }
                        // For example, a driver with participation "p5" on event 3 navigates to
                        // "searchMap/DRIVER_LOOKING_FOR_PASSENGERS/3/p5".
                        if (own != null && searchType != null) {
                            BlablaButton(
                                onClick = { navController.navigate("searchMap/${searchType.name}/${detail.id}/${own.idParticipation}") },
                                text = stringResource(R.string.carpooling)
                            )
                        }
                    }
                }
                // Each participant gets a card whose click handler does nothing.
                items(detail.participants) { participant ->
                    ParticipantCard(participant) {}
                }
            }
        }
    }
}
