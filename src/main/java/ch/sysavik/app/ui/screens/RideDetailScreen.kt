/*
 * Builds the ride detail screen for a carpooling event from the ride detail and UI state held by
 * RideDetailViewModel, plus small helper composables for participants, statuses and event, driver
 * and segment blocks. While the detail is null the screen shows only a spinner or an error text.
 * Once it is loaded, it works out the user's own and the other side's participation ids, turns
 * statuses into text and colour, and creates a SearchMapViewModel keyed on the event and
 * participation. A LaunchedEffect on the UI state shows toasts and, on success, refreshes the
 * search map data and navigates to the searchMap route.
 */
package ch.sysavik.app.ui.screens

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.data.model.ParticipationDto
import ch.sysavik.app.data.model.RideEventDto
import ch.sysavik.app.data.model.SearchType
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.ui.components.TopBarWithMenu
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.RideDetailViewModel
import ch.sysavik.app.ui.viewmodel.RideUiState
import ch.sysavik.app.ui.viewmodel.SearchMapViewModel
import ch.sysavik.app.ui.viewmodel.SearchMapViewModelFactory
import ch.sysavik.app.utils.BlablaDateUtils

/**
 * Écran de détail d’un trajet (covoiturage), affichant les informations sur le conducteur et/ou passager,
 * le statut de la participation, et les actions possibles selon le rôle de l’utilisateur.
 *
 * @param idDriver Identifiant du conducteur (fourni comme String)
 * @param idPassenger Identifiant du passager (fourni comme String)
 * @param searchType Type de recherche
 * @param viewModel ViewModel associé à l'écran qui contient les données de trajet et les actions
 * @param languageViewModel ViewModel responsable de la langue sélectionnée par l'utilisateur
 */
@Composable
fun RideDetailScreen(
    idDriver: String,
    idPassenger: String,
    searchType: SearchType,
    viewModel: RideDetailViewModel,
    navController: NavHostController,
    languageViewModel: LanguageViewModel = viewModel()
) {
    // Détail du trajet chargé dans le ViewModel
    val rideDetail = viewModel.rideDetail

    // Rôle de l’utilisateur dans ce trajet
    val userRole = rideDetail?.userRole

    // Collecting the flow makes the screen recompose on each new state; the isLoading derived from
    // it feeds the content, while the null-detail branch below checks the view model's own
    // isLoading flag instead.
    val uiState by viewModel.uiState.collectAsState()

    // Indique si la requête est en cours
    val isLoading = uiState is RideUiState.Loading

    val context = LocalContext.current
    val currentLanguage by languageViewModel.selectedLanguage.collectAsState()
    // Runs on every recomposition, so this log repeats each time the state changes.
    Log.d("RideDetailScreen", "idDriver: $idDriver, idPassenger: $idPassenger")

    val expandedState = remember { mutableStateOf(false) }


    // Nothing after the return is composed while the detail is null, so the SearchMapViewModel and
    // both LaunchedEffects are only created once data exists; when the detail is null with no load
    // and no error, the screen renders nothing.
    if (rideDetail == null) {
        // ✅ Affichage de l’état de chargement ou d’erreur avant de consommer les données
        if (viewModel.isLoading) {
            CircularProgressIndicator()
        } else if (viewModel.errorMessage != null) {
            Text(text = stringResource(R.string.unexpected_error))
        }
        return // ⛔ On arrête ici sans exécuter le reste
    }

// ✅ À partir d’ici, tu es sûr que rideDetail n’est pas null
    val eventId = rideDetail.event.id.toString()
    // Picks the participation matching the user's own role, e.g. role "passenger" with
    // passengerParticipation id 42 gives "42"; an unknown role or a missing participation gives an
    // empty string, which then goes into the factory and the searchMap route.
    val participationId = when (userRole) {
        "driver" -> rideDetail.driverParticipation?.id?.toString() ?: ""
        "passenger" -> rideDetail.passengerParticipation?.id?.toString() ?: ""
        else -> ""
    }

    // viewModel() reuses any SearchMapViewModel already held by the current ViewModelStoreOwner,
    // so the factory, and the eventId and participationId it carries, only apply when no instance
    // exists yet.
    val searchMapViewModel: SearchMapViewModel = viewModel(
        factory = SearchMapViewModelFactory(
            eventId = eventId,
            participationId = participationId,
            apiService = RetrofitInstance.apiService
        )
    )

    // Keyed on Unit, so the language setup runs once each time this part enters the composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        languageViewModel.initialize(context)
    }


    // Accès aux différentes entités selon le rôle
    val event = rideDetail.event
    val driverParticipation = rideDetail.driverParticipation
    val passengerParticipation = rideDetail.passengerParticipation

    // Statuts
    val driverStatus = rideDetail.driverStatus
    val passengerStatus = rideDetail.passengerStatus

    // Traduction textuelle + couleur du statut
    val (driverStatusText, driverStatusColor) = getStatusTextAndColor(driverStatus)
    // A null or unexpected status falls through to the "unknown" text in light grey.
    val (passengerStatusText, passengerStatusColor) = getStatusTextAndColor(passengerStatus)

    // Empty when the role is neither "driver" nor "passenger".
    val roleRecap = when (userRole) {
        "driver" -> stringResource(R.string.you_are_driver_recap,event.title,event.address,event.formattedDate)
        "passenger" -> stringResource(R.string.you_are_passenger_recap,event.title,event.address,event.formattedDate)
        else -> ""
    }

    // Titre principal selon le rôle
    val title = when (userRole) {
        "driver" -> stringResource(R.string.offer_ride_to, passengerParticipation?.decryptedPseudo ?: "?")
        "passenger" -> stringResource(R.string.request_ride_from, rideDetail.driverPseudo)
        else -> stringResource(R.string.carpooling)
    }

    // Préparation des données à afficher dans le bloc conducteur
    val driverPseudo = rideDetail.driverPseudo
    val passengerPseudoDetail = passengerParticipation?.decryptedPseudo

    // Sender is the user's own participation and receiver the other side's, e.g. driver role with
    // driver id 7 and passenger id 12 gives sender 7 and receiver 12; -1 marks a missing
    // participation.
    val participationIdSender = when (userRole) {
        "driver" -> driverParticipation?.id ?: -1
        "passenger" -> passengerParticipation?.id ?: -1
        else -> -1
    }
    val participationIdReceiver = when (userRole) {
        "driver" -> passengerParticipation?.id ?: -1
        "passenger" -> driverParticipation?.id ?: -1
        else -> -1
    }

    // Both fields are remembered across recompositions and passed down as MutableState objects, so
    // writes made further down are read from the same state here.
    val availablePlaces = remember { mutableStateOf("1") }

    val comment = remember { mutableStateOf("") }

    // Suivi du type de recherche en cours
    Log.d("RideDetailScreen", "actualSearchType: ${searchType.name}")

// Navigation automatique après confirmation réussie
    LaunchedEffect(uiState) {
        // Reruns whenever uiState changes to a different value; Loading and Idle-like states fall
        // into the empty branch.
        when (val state = uiState) {
            is RideUiState.Success -> {
                Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
                // The refresh is started before the back stack changes, on the view model created
                // above with this screen's event and participation.
                searchMapViewModel.refreshEventData()

                // 🔁 Navigue vers la carte de recherche avec passing des infos
                navController.popBackStack("searchMap/$searchType/$eventId/$participationId", inclusive = true)
// ⬅️ supprime cette route et tout ce qui est au-dessus
                navController.navigate("searchMap/${searchType.name}/$eventId/$participationId") {
                    launchSingleTop = true
                }
            }

            is RideUiState.Error -> {
                // Errors stay on this screen and get the longer toast.
                Toast.makeText(context, state.error, Toast.LENGTH_LONG).show()
            }

            else -> {}
        }
    }


    // Bottom padding keeps content above the navigation bar; the image and the column each add the
    // status bar height on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()),
        contentAlignment = Alignment.TopStart
    ) {
        // 🖼️ Image de fond
        Image(
            painter = painterResource(id = R.drawable.c203a3background),
            contentDescription = stringResource(R.string.backgroundImage),
            modifier = Modifier
                .fillMaxSize()
                .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()),
            contentScale = ContentScale.Crop
        )

        // 🧾 Contenu superposé à l’image (topbar + contenu carte)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding())
        ) {

            // 🧭 Barre supérieure avec retour, langue, menu
            TopBarWithMenu(
                title = title,
                selectedLanguage = currentLanguage,
                navController = navController
            )

            Spacer(modifier = Modifier.height(12.dp))

            // 📋 La card contenant tout le contenu (scrollable)
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
            )
            {

            // The whole card is a single item, so the LazyColumn serves mainly as the scroll
            // container.
            item {
                RideDetailItemContent(
                    isLoading,
                    userRole,
                    title,
                    event,
                    roleRecap,
                    rideDetail,
                    driverParticipation,
                    driverPseudo,
                    context,
                    driverStatusText,
                    driverStatusColor,
                    passengerParticipation,
                    passengerPseudoDetail,
                    passengerStatusText,
                    passengerStatusColor,
                    availablePlaces,
                    comment,
                    languageViewModel.currentLanguage,
                    viewModel,
                    participationIdSender,
                    participationIdReceiver
                )
            }
        }
    }
    }
}



/**
 * Renders nothing when the participation is null. Shows the label with its value, the address, and
 * the meet and return times formatted through BlablaDateUtils. The seat line uses the driver
 * counters or the passenger counters depending on isDriver. Text fallbacks are "—", and missing
 * counts show as 0.
 */
@Composable
fun RideParticipantCard(
    label: String,
    participation: ParticipationDto?,
    value: String?,
    context: Context,
    isDriver: Boolean,
    statusText: String,
    statusColor: Color
) {
    participation ?: return

    Column {
        Text(
            text = "$label: ${value ?: "—"}",
            style = MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.Bold)
        )
        Spacer(Modifier.height(4.dp))
        Text("📍 ${stringResource(R.string.departure_address, participation.address ?: "—")}")
        // A null result from the date parser is replaced by "—", the same as a missing address.
        Text("⏰ ${stringResource(R.string.departure_time, BlablaDateUtils.parseAndFormatDateTime(participation.meet_time, context) ?: "—")}")
        Text("↩️ ${stringResource(R.string.return_time, BlablaDateUtils.parseAndFormatDateTime(participation.return_time, context) ?: "—")}")

        Spacer(Modifier.height(4.dp))
        if (isDriver) {
            // Driver line shows total, pending and available places; the passenger line uses
            // maxPlacesAllowed as its third number instead.
            Text("💺 ${stringResource(R.string.driver_places_info, participation.driverTotalPlaces ?: 0, participation.driverPendingPlaces ?: 0, participation.driverAvailablePlaces ?: 0)}")
        } else {
            Text("💺 ${stringResource(R.string.passenger_places_info, participation.passengerTotalPlaces ?: 0, participation.passengerPendingPlaces ?: 0, participation.maxPlacesAllowed ?: 0)}")
        }

        Spacer(Modifier.height(6.dp))
        Text(
            text = "🗨️ ${stringResource(R.string.responseStatusLabel, statusText)}",
            color = statusColor,
            style = MaterialTheme.typography.body2.copy(fontWeight = FontWeight.Medium)
        )
    }
}

/**
 * Maps 1 to accepted in green, 2 to rejected in red and 0 to pending in grey; null and any other
 * value give "unknown" in light grey. It is composable only because stringResource needs a
 * composition.
 */
@Composable
fun getStatusTextAndColor(status: Int?): Pair<String, Color> {
    return when (status) {
        1 -> stringResource(R.string.accepted) to Color(0xFF388E3C) // vert
        2 -> stringResource(R.string.rejected) to Color(0xFFD32F2F)  // rouge
        0 -> stringResource(R.string.pending) to Color.Gray
        else -> stringResource(R.string.unknown) to Color.LightGray
    }
}
/**
 * Shows the title, then date and time joined with "à", then the address in the theme's primary
 * colour; the null-safe calls let a null event be passed in.
 */
@Composable
fun EventBlock(event: RideEventDto?) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = event?.title.toString(), fontWeight = FontWeight.Bold, fontSize = 20.sp)
        Text(text = "${event?.formattedDate} à ${event?.formattedTime}", fontSize = 14.sp)
        Text(
            text = event?.address.toString(),
            color = MaterialTheme.colors.primary,
            fontSize = 14.sp
        )
    }
}

/**
 * Labels are fixed French strings, not resources, so they stay French whatever language is
 * selected; a null address shows "Non renseignée".
 */
@Composable
fun DriverBlock(pseudo: String, address: String?, availablePlaces: Int?) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text("Conducteur", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text("Pseudo : $pseudo", fontSize = 14.sp)
        Text("Adresse : ${address ?: "Non renseignée"}", fontSize = 14.sp)
        Text("Places disponibles : $availablePlaces", fontSize = 14.sp)
    }
}

/**
 * When time is null, a placeholder is shown, dimmed to 60% alpha of onSurface; otherwise it uses
 * the current content colour.
 */
@Composable
fun RideSegmentBlock(label: String, pseudo: String, time: String?) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(label, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text("Avec : $pseudo", fontSize = 14.sp)
        Text(
            text = time ?: "Heure non définie",
            color = if (time != null) LocalContentColor.current else MaterialTheme.colors.onSurface.copy(
                alpha = 0.6f
            ),
            fontSize = 14.sp
        )
    }
}

/**
 * Unlike getStatusTextAndColor, null counts as pending here, e.g. a null status reads "pending"
 * from this function but "unknown" from the other.
 */
@Composable
fun getStatusText(status: Int?): String {
    return when (status) {
        1 -> stringResource(R.string.accepted)
        2 -> stringResource(R.string.rejected)
        0, null -> stringResource(R.string.pending)
        else -> stringResource(R.string.unknown)
    }
}
