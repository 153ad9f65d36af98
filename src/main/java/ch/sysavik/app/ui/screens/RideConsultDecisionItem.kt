/*
 * Builds the decision section of a ride for one participant inside a lazy list: a details card, a
 * heading, the current decision, then the response buttons. Driver and passenger meet times are
 * parsed into local time, and the latest one decides whether the departure has passed. When no
 * meet time is set, the event's end date is used instead. A past departure shows a red notice and
 * disables every button. Each button calls respondToRide on the view model with both participation
 * ids as strings. On success it reloads the ride details and shows a toast, and on error it toasts
 * the error text.
 */
package ch.sysavik.app.ui.screens

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.data.model.ParticipationDto
import ch.sysavik.app.data.model.RideDetailResponse
import ch.sysavik.app.data.model.RideEventDto
import ch.sysavik.app.ui.components.BlablaButton
import ch.sysavik.app.ui.viewmodel.RideConsultViewModel
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * The caller supplies precomputed names, status texts and colors. This composable derives the
 * decision label, the past-departure flag and which buttons to show.
 */
@Composable
fun LazyItemScope.RideConsultDecisionItem(
    responseStatus: Int?,
    event: RideEventDto,
    userRecap: String,
    driver: ParticipationDto?,
    driverPseudo: String,
    context: Context,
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
    viewModel: RideConsultViewModel,
    idParticipationSelf: Int,
    idParticipationOther: Int
) {
    // The card uses the same 8dp horizontal padding as the texts and the row below, so their edges
    // line up.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        shape = RoundedCornerShape(12.dp),
        elevation = 4.dp)
    {
        // The card content gets display values only, not responseStatus, the view model or the
        // ids, so the decision logic stays in this function.
        RideConsultDecisionCardContent(
            event = event,
            userRecap = userRecap,
            driver = driver,
            driverPseudo = driverPseudo,
            driverStatusText = driverStatusText,
            driverStatusColor = driverStatusColor,
            passenger = passenger,
            title = title,
            navController = navController,
            rideDelegate = rideDelegate,
            unreadCountForRide = unreadCountForRide,
            passengerPseudo = passengerPseudo,
            passengerStatusText = passengerStatusText,
            passengerStatusColor = passengerStatusColor,
            context = context
        )
    }
    Spacer(modifier = Modifier.height(16.dp))
    Text(
        text = stringResource(R.string.your_decision),
        style = MaterialTheme.typography.subtitle1,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 8.dp)
    )
    Spacer(modifier = Modifier.height(8.dp))

    // This maps the numeric status to a label: 1 is accepted, 2 is rejected, and null, 0 or any
    // other number reads as pending. For example, responseStatus 2 shows the rejected string.
    val statusText = when (responseStatus) {
        1 -> stringResource(R.string.accepted)
        2 -> stringResource(R.string.rejected)
        else -> stringResource(R.string.pending)
    }

    // The text is built by plain concatenation, giving for example the heading text, then ": ",
    // then the accepted text.
    Text(
        text = stringResource(R.string.your_decision) + ": " + statusText,
        style = MaterialTheme.typography.body2,
        color = Color.LightGray,
        modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 8.dp)
    )

    // The red notice and the buttons are siblings in this row, so with SpaceEvenly the notice
    // takes a slot beside the buttons rather than a line of its own.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Instant.parse expects an ISO-8601 instant. Unlike the event dates below, these parses
        // sit outside the try, so an unparseable meet_time throws during composition.
        val driverMeetTime = driver?.meet_time?.let {
            Instant.parse(it).atZone(ZoneId.systemDefault()).toLocalDateTime()
        }
        val passengerMeetTime = passenger?.meet_time?.let {
            Instant.parse(it).atZone(ZoneId.systemDefault()).toLocalDateTime()
        }

        // listOfNotNull drops whichever side has no participation or no meet time, so the list
        // holds zero, one or two entries.
        val meetTimes: List<LocalDateTime> =
            listOfNotNull(driverMeetTime, passengerMeetTime)

        // The later of the two times wins. For example, a driver at 08:00 and a passenger at 08:30
        // give 08:30. An empty list gives null, which hands the decision to the fallback.
        val latestMeetTime: LocalDateTime? = meetTimes.maxOrNull()

        Log.d("RideConsult", "RideConsultScreen: latestMeetTime=$latestMeetTime")

        // End of the event, or one day after its start when no end is set
        val fallbackTime: LocalDateTime? = try {
            // The end date wins when present. Only a null end_datetime falls through the elvis to
            // the start date.
            event.end_datetime?.let {
                Instant.parse(it).atZone(ZoneId.systemDefault()).toLocalDateTime()
            } ?: event.start_datetime?.let {
                Instant.parse(it).atZone(ZoneId.systemDefault()).toLocalDateTime().plusDays(1)
            }
        } catch (e: Exception) {
            Log.e("RideConsultScreen", "Erreur de parsing date: ${e.message}")
            null
        }

        Log.d("RideConsult", "RideConsultScreen: fallbackTime=$fallbackTime (après parsing)")

        // The latest meet time decides, and the fallback only when no meet time is set. A null
        // (no dates, or a parse failure) counts as not past, so the buttons stay enabled. Both
        // sides use the system default zone, so the comparison is consistent.
        val isPastDeparture = (latestMeetTime ?: fallbackTime)?.isBefore(LocalDateTime.now()) ?: false

        Log.d("RideConsult", "RideConsultScreen: isPastDeparture=$isPastDeparture")

        // For example, a latest meet time of 08:30 today with the clock at 09:00 makes isBefore
        // true, so this notice appears and the buttons below are disabled. With no meet times and
        // an event ending tomorrow, it stays false.
        if (isPastDeparture) {
            Text(
                text = stringResource(R.string.ride_past_cannot_respond),
                style = MaterialTheme.typography.body2,
                color = Color.Red,
                modifier = Modifier.padding(8.dp)
            )
        }

        // With no decision yet (null or 0), both buttons are offered. Any other value, including 2
        // or an unexpected number, takes the else branch with a single toggle button.
        if (responseStatus == null || responseStatus == 0) {

            //ACCEPT
            BlablaButton(
                onClick = {
                    viewModel.respondToRide(
                        status = "accepted",
                        idParticipationSelf = idParticipationSelf.toString(),
                        idParticipationOther = idParticipationOther.toString(),
                        onSuccess = {
                            viewModel.loadRideDetails()
                            Toast.makeText(context, context.getString(R.string.rideUpdated), Toast.LENGTH_SHORT).show()
                        },
                        onError = { error ->
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                        }
                    )
                },
                label = stringResource(R.string.accept),
                enabled = !isPastDeparture,
                containerColor = Color(0xFF388E3C),
                icon = {
                    RideConsultDecisionButtonIcon(responseStatus = "accepted")
                }
            )

            // REFUSE
            BlablaButton(
                onClick = {
                    viewModel.respondToRide(
                        status = "rejected",
                        idParticipationSelf = idParticipationSelf.toString(),
                        idParticipationOther = idParticipationOther.toString(),
                        onSuccess = {
                            viewModel.loadRideDetails()
                            Toast.makeText(context, context.getString(R.string.rideUpdated), Toast.LENGTH_SHORT).show()
                        },
                        onError = { error ->
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                        }
                    )
                },
                label = stringResource(R.string.refuse),
                enabled = !isPastDeparture,
                containerColor = Color(0xFFD32F2F),
                icon = {
                    RideConsultDecisionButtonIcon(responseStatus = "rejected")
                }
            )
        } else {
            // The toggle offers the opposite decision: status 1 offers rejected, and any other
            // nonzero value offers accepted. The label, color and icon below follow the same test,
            // so a status 2 shows a green accept button.
            val newStatus = if (responseStatus == 1) "rejected" else "accepted"
            // Reloading the details on success lets the new response status flow back into this
            // composable, which switches the button shown. On error, only the message is toasted
            // and the status is left as it was.
            BlablaButton(
                onClick = {
                    viewModel.respondToRide(
                        status = newStatus,
                        idParticipationSelf = idParticipationSelf.toString(),
                        idParticipationOther = idParticipationOther.toString(),
                        onSuccess = {
                            viewModel.loadRideDetails()
                            Toast.makeText(context, context.getString(R.string.rideUpdated), Toast.LENGTH_SHORT).show()
                        },
                        onError = { error ->
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                        }
                    )
                },
                label = if (responseStatus == 1) stringResource(R.string.refuse) else stringResource(R.string.accept),
                enabled = !isPastDeparture,
                containerColor = if (responseStatus == 1) Color(0xFFD32F2F) else Color(0xFF388E3C),
                icon = {
                    RideConsultDecisionButtonIcon(responseStatus = newStatus)
                }
            )
        }
    }
    // This spacer separates the section from the list item that follows.
    Spacer(modifier = Modifier.height(24.dp))
}
