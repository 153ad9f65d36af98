/*
 * Renders the lazy-list row at index as a ParticipantCard with one action button that depends on
 * the participant. The current user gets a disabled button. A participant whose ride link matches
 * the searched direction gets a button that opens that ride. Anyone else gets a button that opens
 * a ride detail screen, built from the selected user participation and the participant's own
 * participation. When a needed id is missing, a short Toast is shown instead of navigating.
 */
package ch.sysavik.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController

import ch.sysavik.app.R
import ch.sysavik.app.data.model.Participant
import ch.sysavik.app.data.model.SearchType
import ch.sysavik.app.data.model.UserParticipation
import ch.sysavik.app.ui.components.BlablaButton

@Composable
fun LazyItemScope.ParticipantItemContent(
    items: List<Any?>,
    currentUserId: String?,
    searchType: SearchType,
    context: Context,
    navController: NavHostController,
    buttonTitle: String,
    selectedUserParticipation: MutableState<UserParticipation?>,
    index: Int
) {
    // Items here must be Participant instances; any other element makes this cast throw
    // ClassCastException.
    val participant = items[index] as Participant
    val isYourSelf = participant.id == currentUserId
    ParticipantCard(
        participant = participant,
        content = {
            if (isYourSelf) {
                // Disabled with an empty click handler, so the user's own row offers no action.
                BlablaButton(
                    onClick = {},
                    title = stringResource(R.string.you),
                    enabled = false
                )
            } else if (participant.rideLink?.id != null && ((searchType == SearchType.PASSENGER_LOOKING_FOR_DRIVER && participant.rideLink?.direction == "asPassenger") || (searchType == SearchType.DRIVER_LOOKING_FOR_PASSENGERS && participant.rideLink?.direction == "asDriver"))) {
                // Le participant a déjà un covoiturage dans le sens recherché
                BlablaButton(
                    onClick = {
                        val rideLinkId = participant.rideLink?.id
                        if (rideLinkId != null) {
                            navController.navigate("rideConsult/$rideLinkId")
                        } else {
                            Toast.makeText(
                                context,
                                "Covoiturage introuvable",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    },
                    title = stringResource(R.string.consult)
                )
            } else {
                // Fallback for a participant who is not the current user and has no ride link in
                // the searched direction.
                BlablaButton(
                    onClick = {
                        val rideAsDriver = selectedUserParticipation.value
                        if (rideAsDriver == null) {
                            // No participation of the current user is selected, so there is
                            // nothing to pair the participant with.
                            Toast.makeText(
                                context,
                                "Participation non trouvée",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            val rideAsPassenger = participant.idParticipation
                            if (rideAsPassenger == null) {
                                Toast.makeText(
                                    context,
                                    "Participation du participant non trouvée",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                // Driver and passenger ids are ordered by search type: when
                                // searching for passengers, the selected participation is the
                                // driver; otherwise the participant's participation is. For
                                // example, DRIVER_LOOKING_FOR_PASSENGERS with selected 7 and
                                // participant 12 gives driverId 7 and passengerId 12, while any
                                // other type gives 12 and 7.
                                val (driverId, passengerId) =
                                    if (searchType == SearchType.DRIVER_LOOKING_FOR_PASSENGERS) {
                                        Pair(
                                            rideAsDriver.idParticipation,
                                            rideAsPassenger
                                        )
                                    } else {
                                        Pair(
                                            rideAsPassenger,
                                            rideAsDriver.idParticipation
                                        )
                                    }
                                // The search type travels as its enum name, e.g.
                                // rideDetail/7/12/DRIVER_LOOKING_FOR_PASSENGERS.
                                navController.navigate("rideDetail/$driverId/$passengerId/${searchType.name}")
                            }
                        }
                    },
                    title = buttonTitle
                )
            }
        }
    )
}
