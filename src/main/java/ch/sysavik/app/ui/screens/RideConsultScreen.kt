/*
 * Shows one ride and the user's answer to it. The screen collects the ride details, UI state and
 * response status from RideConsultViewModel, and unread counts from the activity-scoped
 * SharedMessagesViewModel. From the user's role it derives a recap, a title and the two
 * participation ids, then hands everything to RideConsultDecisionItem. The card content draws the
 * ride and a badged button leading to the ride's conversation. The button icon maps a response
 * status to a check or a cross.
 */
package ch.sysavik.app.ui.screens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.data.model.ParticipationDto
import ch.sysavik.app.data.model.RideDetailResponse
import ch.sysavik.app.data.model.RideEventDto
import ch.sysavik.app.ui.components.BlablaIconButtonWithBadge
import ch.sysavik.app.ui.components.ScreenContainer
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.RideConsultViewModel
import ch.sysavik.app.ui.viewmodel.RideUiState
import ch.sysavik.app.ui.viewmodel.SharedMessagesViewModel

/**
 * A ride with both sides, and the user's decision on it.
 */
@Composable
fun RideConsultScreen(rideId: String, viewModel: RideConsultViewModel, navController: NavHostController) {
    val context = LocalContext.current
    // The screen must be hosted directly by a ComponentActivity; the cast fails otherwise. Scoping
    // to the activity makes both view models the ones other screens share.
    val languageViewModel: LanguageViewModel = viewModel(context as ComponentActivity)
    // The ride's unread count is the activity-wide one, which follows the read marks.
    val sharedMessagesViewModel: SharedMessagesViewModel = viewModel(context)
    val unreadMessagesCount by sharedMessagesViewModel.unreadMessagesCount.collectAsState()
    // Kept as a State rather than delegated, because it is handed on as rideDelegate and the card
    // reads .value itself.
    val rideState = viewModel.rideDetails.collectAsState()
    val uiState by viewModel.uiState.collectAsState()
    val responseStatus by viewModel.responseStatus.collectAsState()
    val ride = rideState.value

    // Keyed on the ride id, so the count is fetched once per ride rather than on each
    // recomposition. While the ride is null the key is null and nothing is fetched. Fetching also
    // adds the ride to the contexts that SharedMessagesViewModel refreshes when read marks change.
    LaunchedEffect(ride?.idRides) {
        ride?.let { sharedMessagesViewModel.fetchUnreadMessagesCount("ride", it.idRides) }
    }

    ScreenContainer(languageViewModel, navController, topBarTitle = stringResource(R.string.carpooling), background = R.drawable.c203a3background) {
        // Until details arrive, an Error state shows its message in red and any other state shows
        // the loading screen. The return leaves the ScreenContainer content so nothing below runs
        // with a null ride.
        if (ride == null) {
            // A local copy is needed for the smart cast, since a delegated property cannot be
            // smart-cast to RideUiState.Error.
            val state = uiState
            if (state is RideUiState.Error) Text(state.error, color = Color.Red) else LoadingScreen()
            return@ScreenContainer
        }
        val event = ride.event
        val (driverStatusText, driverStatusColor) = getStatusTextAndColor(ride.driverStatus)
        val (passengerStatusText, passengerStatusColor) = getStatusTextAndColor(ride.passengerStatus)
        // A role other than "driver" or "passenger" leaves the recap empty.
        val userRecap = when (ride.userRole) {
            "driver" -> stringResource(R.string.you_are_driver_recap, event.title, event.address, event.formattedDate)
            "passenger" -> stringResource(R.string.you_are_passenger_recap, event.title, event.address, event.formattedDate)
            else -> ""
        }
        // A driver whose passenger participation is missing sees "?" in place of the passenger's
        // pseudo.
        val title = when (ride.userRole) {
            "driver" -> stringResource(R.string.offer_ride_to, ride.passengerParticipation?.decryptedPseudo ?: "?")
            "passenger" -> stringResource(R.string.request_ride_from, ride.driverPseudo)
            else -> stringResource(R.string.carpooling)
        }
        // The pair is (own participation id, other side's id), with -1 for a missing
        // participation. For example, a driver with participation 12 and no passenger
        // participation gets (12, -1), and an unknown role gets (-1, -1).
        val (self, other) = when (ride.userRole) {
            "driver" -> (ride.driverParticipation?.id ?: -1) to (ride.passengerParticipation?.id ?: -1)
            "passenger" -> (ride.passengerParticipation?.id ?: -1) to (ride.driverParticipation?.id ?: -1)
            else -> -1 to -1
        }
        LazyColumn(Modifier.fillMaxSize()) {
            item {
                // The unread count is looked up under "ride:<idRides>", the same
                // "contextType:contextId" form SharedMessagesViewModel stores; ride 7 reads
                // "ride:7", and a missing key counts as 0.
                RideConsultDecisionItem(
                    responseStatus = responseStatus,
                    event = event,
                    userRecap = userRecap,
                    driver = ride.driverParticipation,
                    driverPseudo = ride.driverPseudo,
                    context = context,
                    driverStatusText = driverStatusText,
                    driverStatusColor = driverStatusColor,
                    passenger = ride.passengerParticipation,
                    title = title,
                    navController = navController,
                    rideDelegate = rideState,
                    unreadCountForRide = unreadMessagesCount["ride:${ride.idRides}"] ?: 0,
                    passengerPseudo = ride.passengerParticipation?.decryptedPseudo ?: "",
                    passengerStatusText = passengerStatusText,
                    passengerStatusColor = passengerStatusColor,
                    viewModel = viewModel,
                    idParticipationSelf = self,
                    idParticipationOther = other
                )
            }
        }
    }
}

/**
 * The ride card of the consult screen, with the ride's conversation button.
 */
@Composable
fun RideConsultDecisionCardContent(
    event: RideEventDto,
    userRecap: String,
    driver: ParticipationDto?,
    driverPseudo: String,
    driverStatusText: String,
    driverStatusColor: Color,
    passenger: ParticipationDto?,
    title: String,
    navController: NavHostController,
    rideDelegate: State<RideDetailResponse?>,
    unreadCountForRide: Int,
    passengerPseudo: String,
    passengerStatusText: String,
    passengerStatusColor: Color,
    context: Context
) {
    // The ride is read again from the state, and the card draws nothing if it has become null.
    val ride = rideDelegate.value ?: return
    Column {
        // Arguments are positional, so their order must match RideDetailContent's parameter list.
        RideDetailContent(
            title, event, userRecap, ride, driver, driverPseudo, context, driverStatusText,
            driverStatusColor, passenger, passengerPseudo, passengerStatusText, passengerStatusColor
        )
        // The route carries the ride id, so the conversation opens on this ride's context. The
        // badge is asked for even when the count is 0.
        BlablaIconButtonWithBadge(
            onClick = { navController.navigate("conversation/ride/${ride.idRides}") },
            icon = Icons.Default.Chat,
            contentDescription = stringResource(R.string.conversation),
            showBadge = true,
            badgeCount = unreadCountForRide
        )
    }
}

/**
 * The icon of a decision button: a check for "accepted", a cross for "rejected".
 */
@Composable
fun RideConsultDecisionButtonIcon(responseStatus: String) {
    // Any other status, such as a pending one, shows no icon.
    when (responseStatus) {
        "accepted" -> ComposableSingletonsRideConsultScreen.AcceptedIcon()
        "rejected" -> ComposableSingletonsRideConsultScreen.RejectedIcon()
    }
}
