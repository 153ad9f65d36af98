/*
 * Renders one lazy-list item for a ride: a card with the ride summary, then a form for the number
 * of places and a free comment, and a confirm button that submits through the view model. The two
 * field values are MutableState objects owned by the caller, so edits here write straight into the
 * caller's state, and confirm reads them at click time. The caller's isSubmitting flag shows a
 * progress bar and disables the button.
 */
package ch.sysavik.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R
import ch.sysavik.app.data.model.ParticipationDto
import ch.sysavik.app.data.model.RideDetailResponse
import ch.sysavik.app.data.model.RideEventDto
import ch.sysavik.app.ui.components.BlablaButton
import ch.sysavik.app.ui.components.BlablaOutlinedTextField
import ch.sysavik.app.ui.viewmodel.RideDetailViewModel
import java.util.Locale

@Suppress("LongParameterList", "CyclomaticComplexMethod", "Deprecation")
@Composable internal fun LazyItemScope.RideDetailItemContent(
    isSubmitting: Boolean,
    role: String?,
    title: String,
    event: RideEventDto,
    userRecap: String,
    ride: RideDetailResponse,
    driver: ParticipationDto?,
    driverPseudo: String,
    context: Context,
    driverStatusText: String,
    driverStatusColor: Color,
    passenger: ParticipationDto?,
    passengerPseudo: String?,
    passengerStatusText: String,
    passengerStatusColor: Color,
    nbPlaces: MutableState<String>,
    commentaire: MutableState<String>,
    selectedLanguage: State<Locale>,
    viewModel: RideDetailViewModel,
    idParticipationSelf: Int,
    idParticipationOther: Int,
) {
    // The label depends on role: "driver" gets places_offered, and any other value, null included,
    // gets places_requested.
    val placesText = stringResource(
        if (role == "driver") R.string.places_offered else R.string.places_requested
    )
    // This is a local function, so it reads the caller's states when the button is clicked, not
    // when the screen is composed.
    fun confirm() {
        val n = nbPlaces.value.toIntOrNull()
        // A place count is posted only if it is a positive integer. For example, "3" posts 3,
        // while "", "0" or "-2" (which the field filter lets through) show a toast instead.
        if (n != null && n > 0) {
            // A null role is sent as "passenger", as its label reads, and only the language code of
            // the selected locale is passed.
            viewModel.postRide(
                selectedLanguage.value.language,
                role ?: "passenger",
                idParticipationSelf,
                idParticipationOther,
                n,
                context,
                commentaire.value
            )
        } else {
            Toast.makeText(context, context.getString(R.string.invalid_place_number), Toast.LENGTH_SHORT).show()
        }
    }
    Card(modifier = Modifier.fillMaxWidth().padding(8.dp, 0.dp, 8.dp, 0.dp), shape = RoundedCornerShape(12.dp), elevation = 4.dp) {
        // Only the display values are passed to the summary card. The form state, the view model
        // and the participation ids stay in this function.
        RideDetailContent(
            title, event, userRecap, ride, driver, driverPseudo, context, driverStatusText,
            driverStatusColor, passenger, passengerPseudo, passengerStatusText, passengerStatusColor
        )
    }
    Spacer(Modifier.height(16.dp))
    Text(text = stringResource(R.string.fill_form), style = MaterialTheme.typography.subtitle1, fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth().padding(8.dp, 0.dp, 8.dp, 0.dp))
    Spacer(Modifier.height(8.dp))
    // While submitting, a progress bar appears above the fields and the button below is disabled,
    // so a second post can't be started from here until the caller clears the flag.
    if (isSubmitting) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(8.dp, 0.dp, 8.dp, 0.dp))
        Spacer(Modifier.height(12.dp))
    }
    // Only accept input that parses as an integer, or an empty field to type another number
    BlablaOutlinedTextField(value = nbPlaces.value, onValueChange = { if (it.isEmpty() || it.toIntOrNull() != null) nbPlaces.value = it }, label = placesText, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.fillMaxWidth().padding(8.dp, 0.dp, 8.dp, 0.dp))
    Spacer(Modifier.height(8.dp))
    // The comment is stored unfiltered and sent as typed with the post.
    BlablaOutlinedTextField(value = commentaire.value, onValueChange = { commentaire.value = it }, label = stringResource(R.string.comment), modifier = Modifier.fillMaxWidth().padding(8.dp, 0.dp, 8.dp, 0.dp))
    Spacer(Modifier.height(16.dp))
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp, 0.dp, 8.dp, 0.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        // Clicking validates and posts through confirm.
        BlablaButton(onClick = { confirm() }, text = stringResource(R.string.confirm), enabled = !isSubmitting)
    }
    Spacer(Modifier.height(24.dp))
}
