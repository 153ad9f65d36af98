/*
 * Renders the form for joining an event: it loads the event by id, lets the user pick a
 * participation type, a seat count for some types, a meeting address and departure and return
 * times, then submits the participation. A ParticipationViewModel built here from the Retrofit API
 * service and a TokenProvider holds the form values and exposes a uiState flow. The screen reads
 * that flow for the event, error messages and the success flag. Form inputs write straight into
 * view model properties, and the two date pickers also keep local Compose state seeded from the
 * view model or the event. Once the state reports success, the screen leaves this destination and
 * opens the event detail route.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.ui.components.BlablaButton
import ch.sysavik.app.ui.components.BlablaOutlinedTextField
import ch.sysavik.app.ui.components.TopBarWithMenu
import ch.sysavik.app.ui.theme.FormDimens
import ch.sysavik.app.ui.viewmodel.ErrorCode
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.ParticipationViewModel
import ch.sysavik.app.ui.viewmodel.ParticipationViewModelFactory
import ch.sysavik.app.utils.AutoCompleteAddressField
import ch.sysavik.app.utils.DateTimePickerField
import ch.sysavik.app.utils.TokenProvider
import ch.sysavik.app.utils.getEndDateTime
import ch.sysavik.app.utils.getStartDateTime
import java.time.format.DateTimeFormatter

// Écran de participation à un événement : rôle, places, lieu de rencontre et horaires
@Composable
fun ParticipationScreen(
    eventId:Int,
    navController: NavController,    participationViewModel: ParticipationViewModel,
    languageViewModel: LanguageViewModel = viewModel(),
    selectedLanguage: String
) {
    val context = LocalContext.current
        val apiService = RetrofitInstance.apiService
        val tokenProvider = TokenProvider(context)
        val factory = ParticipationViewModelFactory(apiService, tokenProvider)
        // viewModel(factory) returns the instance already stored for this ViewModelStoreOwner, so
        // the factory only runs on first access. The apiService and TokenProvider built on each
        // recomposition are used only that first time.
        val viewModel: ParticipationViewModel = viewModel(factory = factory)
        // collectAsState recomposes the screen on every new uiState value, so each read of state
        // below reflects the latest emission.
        val state by viewModel.uiState.collectAsState()

        // Copied into a local so the null check can smart-cast it; this message is shown outside
        // the scrolling form and only while the view model reports an error code.
        val errorCode = state.errorCode
        if (errorCode != null) {
            Text(
                text = when (val code: ErrorCode = errorCode) {
                    is ErrorCode.API_ERROR -> stringResource(R.string.api_error_with_code, code.httpCode)
                    ErrorCode.EVENT_NOT_FOUND -> stringResource(R.string.event_not_found)
                    ErrorCode.NETWORK_ERROR -> stringResource(R.string.network_error)
                    ErrorCode.UNKNOWN_ERROR -> stringResource(R.string.unknown_error) } ,
                color = Color.Red,
                style = MaterialTheme.typography.body2            ) }

        // Chargement initial
        LaunchedEffect(Unit) {
            // Keyed on Unit, so the load starts once when the screen enters composition and is not
            // repeated on recomposition; a different eventId alone would not trigger a new load.
            viewModel.loadEvent(eventId)
        }


        if (state.success){
            // Also keyed on Unit inside the success branch, so navigation runs once when success
            // first becomes true and is not repeated by later recompositions while success stays
            // true.
            LaunchedEffect(Unit) {
                // Succès → retour puis affichage du détail de l'événement (avec l'ID de participation s'il existe)
                navController.popBackStack()
                // popBackStack runs first, so back from the detail screen skips this form. With
                // eventId 3 and participationId 7 the route is eventDetail/3/7, and with no
                // participation id it is eventDetail/3.
                if (state.participationId != null){
                    navController.navigate("eventDetail/$eventId/${state.participationId}")
                } else {
                    navController.navigate("eventDetail/$eventId")
                }
            }
        }

        // Null until loadEvent delivers it; every part below that depends on the event falls back
        // to a loading text or to the current time.
        val event = state.event
        // remember is keyed on the event, so this fallback chain runs again when the event
        // arrives; the view model then holds the event's start. After that, only the picker
        // changes it.
        val meetDateTimeState = remember(event) {
            mutableStateOf(
                viewModel.meetDateTime
                    ?: event?.getStartDateTime()
                    ?: java.time.LocalDateTime.now()
            )
        }
        // The return time prefers the view model's value, then the event end, then the event
        // start, then now. The end can be null, which is why the start comes next. Like the meet
        // time, this is computed again when the event arrives.
        val returnDateTimeState = remember(event) {
            // Example: an event starting at 10:00 with no end, and no return time chosen yet,
            // gives an initial return time of 10:00.
            mutableStateOf(
                viewModel.returnDateTime
                    ?: event?.getEndDateTime()
                    ?: event?.getStartDateTime()
                    ?: java.time.LocalDateTime.now()
            )
        }

        Box(
            Modifier
                .fillMaxSize()
                // Respecte le système (status/nav bars), mais PAS l'IME
                .padding(
                    top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
                    bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                )
                // Exécuter en dernier (après padding système) pour pousser tout vers le haut clavier
                .imePadding()
        ) {

            // The Box stacks its children in order, so the background image is drawn first and the
            // top bar and form are drawn over it.
            Image(
                painter = painterResource(id = R.drawable.background),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

           // navController must actually be a NavHostController at runtime, otherwise this cast
           // throws when the screen composes.
           TopBarWithMenu(
                title = "Participation",
                selectedLanguage = java.util.Locale(selectedLanguage),
                navController = navController as NavHostController
            )

                // Each form section is its own item, so the list can scroll fields into view above
                // the keyboard space. The seat and error items are added only when their condition
                // holds, which changes the item count between recompositions.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(top = 16.dp).imePadding(),
                    contentPadding = PaddingValues(
                        start = FormDimens.HorizontalPadding,
                        top = FormDimens.TopContentPadding,    // protège contre la TopAppBar/sous-titre
                        end = FormDimens.HorizontalPadding,
                        bottom = FormDimens.BottomContentPadding   // protège contre le bouton/NavBar
                    ),
                    verticalArrangement = Arrangement.spacedBy(FormDimens.FieldVerticalSpacing)
                ) {
                //**********************************EVENT**************************************
                item {
                    // Shows the loading text until the event arrives; the start and end lines
                    // appear only after that.
                    Text(
                        text =event?.title ?: stringResource(R.string.loading_short),
                        color = Color.White, style = MaterialTheme.typography.h6
                    )

                    if (event != null) {

                        // The start is formatted without a null check, while a null end shows the
                        // fixed text Non précisée. Both use two-digit day and month, a four-digit
                        // year and 24-hour hours and minutes.
                        Text(text = "Début : ${event.getStartDateTime().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))}",color = Color.White)
                        Text(text = "Fin : ${event.getEndDateTime()?.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) ?: "Non précisée"}",color = Color.White)
                    }
                  }

                //************************************************************************************
                item {Text(text = stringResource(R.string.label_i_am),
                        color = Color.White, style = MaterialTheme.typography.h6
                    )

                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One button per ParticipationType entry, in declaration order. A button
                        // is highlighted when its value equals viewModel.driver, and clicking it
                        // stores that value into driver.
                        ParticipationType.entries.forEach { type ->
                            val selected = viewModel.driver == type.value
                            Button(
                                onClick = { viewModel.driver = type.value },
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = if (selected) MaterialTheme.colors.primary else Color.LightGray
                                )
                            ) {
                                Text(text = stringResource(type.displayNameRes), color = Color.White)
                            }
                        }
                    }
                }

                // The seat count field exists only for driver values 1 and 2. Switching to another
                // type removes the field but leaves nbPlaces in the view model unchanged.
                if (viewModel.driver == 1 || viewModel.driver == 2) {
                    // Input is parsed and clamped to 0..99, so typing 150 stores 99 and -5 stores
                    // 0. Letters or an empty field also store 0, so clearing the field shows 0
                    // again at once.
                    item { BlablaOutlinedTextField(
                        value = viewModel.nbPlaces.toString(),
                        onValueChange = {
                            viewModel.nbPlaces =
                                it.toIntOrNull()?.coerceIn(0, 99) ?: 0
                            
                        },
                        label = stringResource(R.string.nb_places),
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Number
                    ) }
                }

                // Lieu de rencontre avec autocomplétion
                item { AutoCompleteAddressField(
                    value = viewModel.address,
                    onAddressSelected = { viewModel.address = it },
                    onValueChange = {viewModel.address = it}
                ) }

                //CHAMPS HEURE DE DEPART ET RETOUR
                item {                //DateTimePickerField pour les champs Heure Départ et Heure Retour
                    // Picking a date updates the local state that drives the displayed value and
                    // also stores it in the view model. The remember blocks above read the view
                    // model first whenever the event changes.
                    DateTimePickerField(
                        label = stringResource(R.string.departureTime),
                        time = meetDateTimeState.value,
                        onDateTimeSelected = { newValue ->
                            meetDateTimeState.value = newValue
                            viewModel.meetDateTime = newValue// enregistre la réponse utilisateur

                        },
                        colors = TextFieldDefaults
                            .outlinedTextFieldColors(
                                textColor = Color.White,
                                focusedBorderColor = Color.White,
                                unfocusedBorderColor = Color.LightGray,
                                cursorColor = Color.White,
                                focusedLabelColor = Color.White,
                                unfocusedLabelColor = Color.LightGray,
                            )
                    )
                }
                item {
                    // Uses the same two writes as the departure picker, keeping the shown return
                    // time and the view model's returnDateTime in step.
                    DateTimePickerField(
                        label = stringResource(R.string.desiredReturnTime),
                        time = returnDateTimeState.value,
                        onDateTimeSelected = { newValue ->
                            returnDateTimeState.value = newValue

                            viewModel.returnDateTime = newValue },
                        colors = TextFieldDefaults
                            .outlinedTextFieldColors(
                            textColor = Color.White,
                            focusedBorderColor = Color.White,
                            unfocusedBorderColor = Color.LightGray,
                            cursorColor = Color.White,
                            focusedLabelColor = Color.White,
                            unfocusedLabelColor = Color.LightGray,
                            ),
                    )
                }

                //**************************************Error**********************************
                val error = state.error
                // state.error is a free-text message shown inside the form just above the submit
                // button, separate from the errorCode message rendered outside the list.
                if (error != null) {
                    item {
                        Text(
                            text = error,
                            color = Color.Red,
                            style = MaterialTheme.typography.body2
                        )
                    }
                }


                //  BOUTON VALIDATION
                item {
                    // Submitting hands the work to the view model. The screen reacts only through
                    // uiState, navigating away when success turns true or showing any error
                    // message the view model sets.
                    BlablaButton(
                        onClick = { viewModel.submitParticipation(eventId) },
                        text = stringResource(R.string.participate),
                        modifier = Modifier.align(Alignment.CenterStart)
                    )
                }
            }

      }
    }
