/*
 * Lays out a ride's detail screen as one padded column: a bold title, the event title and the
 * user's recap, a divider, then up to two participant cards drawn by RideParticipantCard. The
 * caller works out every value shown, such as pseudonyms, status texts and colours, and this
 * function only arranges them and picks which cards appear. The driver card depends on the ride's
 * own driver participation, while the passenger card depends on the passed passenger.
 */
package ch.sysavik.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R
import ch.sysavik.app.data.model.ParticipationDto
import ch.sysavik.app.data.model.RideDetailResponse
import ch.sysavik.app.data.model.RideEventDto

/**
 * Contenu de la fiche détaillée d'un RDV.
 *
 * Affiche :
 *  - le titre et l'événement ;
 *  - un rappel de la demande de l'utilisateur ;
 *  - les fiches conducteur / covoitureur.
 */
@Composable
internal fun RideDetailContent(
    title: String,
    event: RideEventDto,
    userRecap: String,
    ride: RideDetailResponse,
    driver: ParticipationDto?,
    driverPseudo: String?,
    context: Context,
    driverStatusText: String?,
    driverStatusColor: Color,
    passenger: ParticipationDto?,
    passengerPseudo: String?,
    passengerStatusText: String?,
    passengerStatusColor: Color,
    ) {
    // Padding sits on the column itself, so every child, cards included, is inset by 16 dp on all
    // sides.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header : titre
        Text(
            text = title,
            style = MaterialTheme.typography.h6,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))

        // Événement
        Text(
            text = event.title,
            style = MaterialTheme.typography.subtitle1,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = userRecap,
            style = MaterialTheme.typography.body2,
        )
        // The wider 16 dp gap, with the divider and 12 dp after it, sets the header apart from the
        // participant cards.
        Spacer(Modifier.height(16.dp))

        Divider(Modifier.fillMaxWidth())
        Spacer(Modifier.height(12.dp))

        // Conducteur
        if (ride.driverParticipation != null) {
            // Shown whenever the ride carries a driver participation, even if the separate driver
            // argument or pseudonym is null; a null status text becomes an empty string.
            RideParticipantCard(
                label = "🚗 " + stringResource(R.string.driver_label),
                participation = driver,
                value = driverPseudo,
                context = context,
                isDriver = true,
                statusText = driverStatusText ?: "",
                statusColor = driverStatusColor,
            )
            // The 12 dp gap comes only after the driver card, so a passenger card shown alone
            // starts right after the divider spacing.
            Spacer(Modifier.height(12.dp))
        }

        // Covoitureur / passager
        if (passenger != null) {
            // Shown only when a passenger is passed; with neither participant present, the content
            // ends at the divider.
            RideParticipantCard(
                label = "🧍 " + stringResource(R.string.passenger_label),
                participation = passenger,
                value = passengerPseudo,
                context = context,
                isDriver = false,
                statusText = passengerStatusText ?: "",
                statusColor = passengerStatusColor,
            )
        }
    }
}
