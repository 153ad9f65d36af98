/*
 * Builds the rides screen and the filter and ride-card composables it relies on. RidesScreen
 * collects the rides view model's UI state, its filters and the selected language. It asks for a
 * fetch once on entry if the current filters have no loaded rides. It then shows a spinner, an
 * error with a retry button, an empty-results box, or a lazy list of rides with a scroll button
 * and a new-rides banner after the last ride. FilterSection edits a pending copy of the filters
 * through the status chips and date fields and passes it on only when the user taps apply.
 * RideCard formats one ride and reformats its date and time when the language changes, and
 * statusText turns the numeric status codes 0, 1 and 2 into the same labels the Int chip group
 * offers.
 */
package ch.sysavik.app.ui.screens

import android.app.DatePickerDialog
import android.util.Log
import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import ch.sysavik.app.R
import ch.sysavik.app.data.model.RidesFilters
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.ui.components.ScreenContainer
import ch.sysavik.app.ui.components.TopBarWithMenu
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.RidesViewModel
import ch.sysavik.app.utils.BlablaDateUtils
import data.model.Ride
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Calendar
import java.util.Locale

@Composable
fun RidesScreen(
    ridesViewModel: RidesViewModel = viewModel(),
    languageViewModel: LanguageViewModel,
    navController: NavHostController,
    selectedLanguage: String,
    onClick: (() -> Unit)? = null,
    pagerState: PagerState,
    scope: CoroutineScope) {

    // Logs on every recomposition of the screen, not only on first display, because the call sits
    // directly in the composable body.
    Log.d("RidesScreen", "RidesScreen affiché")
    // Loading is the initial value, so the spinner branch shows until the view model's flow emits
    // its first state.
    val uiState by ridesViewModel.uiState.collectAsState(UIState.Loading)
    val currentLocale by languageViewModel.selectedLanguage.collectAsState()
    // The State object itself is kept, not just its value, so observeLastVisibleIndex can read the
    // latest filters later on. The delegated filters below is a snapshot taken at this
    // recomposition.
    val filtersState = ridesViewModel.filters.collectAsState()
    val filters by filtersState
    // Context for the language initialization; the list state below keeps the scroll position
    // across recompositions and is shared with the scroll button and the new-rides observer.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Indique si de nouvelles courses sont disponibles
    val showNewRidesBanner = remember { mutableStateOf(false) }


    // Initialisation et chargement conditionnel des courses
    LaunchedEffect(Unit) {
        // Runs once each time RidesScreen enters composition, because the key is Unit. The
        // language is initialized before any fetch is started.
        languageViewModel.initialize(context)
        // The view model is asked whether rides already exist for these filters, so coming back to
        // the screen does not fetch again. Only filters that have not been loaded trigger
        // fetchRides.
        if (!ridesViewModel.areRidesLoadedForFilters(filters)) {
            ridesViewModel.fetchRides(filters)
        }
    }

    // The background image and the content column stack in this Box. Both are padded by the
    // status-bar height, so neither draws under the status bar.
    Box(modifier = Modifier.fillMaxSize()) {
        // ✅ Image d'arrière-plan
        Image(
            painter = painterResource(id = R.drawable.c203a3background),
            contentDescription = stringResource(id = R.string.backgroundImage),
            modifier = Modifier.fillMaxSize().padding(
                top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
            ),
            contentScale = ContentScale.Crop,
        )

        // ✅ Contenu au-dessus de l'image
        Column(modifier = Modifier.fillMaxSize().padding(
            top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
        )) {
            // The top bar is drawn here, and ScreenContainer below gets showTopBar = false, so
            // only one bar is shown. The language passed in is the locale collected from
            // languageViewModel.
            TopBarWithMenu(
                title = stringResource(R.string.rides),
                selectedLanguage = currentLocale,
                navController = navController,
            )
            // The pager state and the caller's scope are passed through, so ScreenContainer can
            // drive the pager. The rides content is given as its trailing lambda.
            ScreenContainer(
                languageViewModel = languageViewModel,
                navController = navController,
                pagerState = pagerState,
                scope = scope,
                topBarTitle = stringResource(R.string.rides),
                showTopBar = false
            ) {

                // The filter card stays above every ui state branch, so the filters can be changed
                // even while loading or after an error.
                Card(
                    modifier = Modifier.fillMaxWidth().padding(8.dp)
                ) {
                    // Gets the view model itself and the screen's own coroutine scope, plus the
                    // filters collected at this recomposition.
                    RidesScreenCardContent(
                        model = ridesViewModel,
                        coroutineScope = coroutineScope,
                        filters = filters,
                    )
                }

                // The state is bound to a local val, so the smart cast to Error or Success works
                // inside each branch.
                when (val state = uiState) {
                    is UIState.Loading -> {
                        // A full-size centered spinner while the view model reports Loading.
                        Box(
                            modifier = Modifier
                                .fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator()
                        }
                    }

                    is UIState.Error -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Shows the message carried by the Error state in red.
                            Text("Erreur : ${state.message}", color = Color.Red)
                            Spacer(modifier = Modifier.height(16.dp))
                            // Retry calls fetchRides with the filters current at this
                            // recomposition, without the already-loaded check used on entry.
                            Button(onClick = { ridesViewModel.fetchRides(filters) }) {
                                Text("Réessayer")
                            }
                        }
                    }

                    is UIState.Success -> {
                        // A Success with an empty list shows the framed no-results message. Any
                        // other list goes to the LazyColumn.
                        val data = state.data
                        if (data.isEmpty()) {
                            // ✅ Affichage d'un cadre si la liste est vide
                            Box(
                                modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 24.dp)
                                        .background(
                                            MaterialTheme.colors.surface,
                                            RoundedCornerShape(8.dp)
                                        )
                                        .border(
                                            width = 1.dp,
                                            color = MaterialTheme.colors.primary.copy(alpha = 0.4f),
                                            shape = RoundedCornerShape(8.dp)
                                        )
                                        .padding(16.dp),

                                contentAlignment = Alignment.Center
                            ) {
                                // Text and background use the theme's surface colors, so the
                                // message stays readable in either theme.
                                Text(
                                    text = stringResource(id = R.string.no_rides_found),
                                    color = MaterialTheme.colors.onSurface,
                                    style = MaterialTheme.typography.h6
                                )
                            }
                        } else {
                            // Uses the remembered listState, so the scroll position survives
                            // recomposition and is shared with the scroll button and the observer
                            // below.
                            LazyColumn(
                                state = listState,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(top = 8.dp)
                            ) {
                                // One row per ride, by index. The value RidesItemContent returns
                                // for data and navController is invoked with each index inside the
                                // list scope.
                                items(data.size) { index ->
                                    with(RidesItemContent(data, navController)) { invoke(index) }
                                }

                                // The scroll button is an extra list item after the last ride, so
                                // it is only reached after scrolling to the end.
                                item { ScrollTopBottomButton(listState, coroutineScope) }

                                // The new-rides banner comes after the scroll button. It reads
                                // showNewRidesBanner, which the observer below sets.
                                item {
                                    RidesNewRidesBanner(showNewRidesBanner)
                                }
                            }

                            // Détection des nouvelles courses
                            LaunchedEffect(listState, data) {
                                // Keyed on listState and data, so a new rides list cancels the
                                // running observation and starts a new one. It gets the State
                                // holder for filters, not a snapshot.
                                observeLastVisibleIndex(listState, data, ridesViewModel, showNewRidesBanner, filtersState)
                            }
                        }
                    }
                }
            }
        }
    }
}


/**
 * Filter panel that folds open and shut. Edits stay in a local pending copy until the user applies
 * them.
 */
@Composable
fun FilterSection(
    filters: RidesFilters,
    viewModel: RidesViewModel,
    onApplyFilters: (RidesFilters) -> Unit
) {
    // The panel starts closed, and the header row toggles it.
    var showFilters by remember { mutableStateOf(false) }
    // remember has no key, so the pending copy is seeded from filters only on first composition.
    // After that it keeps its own edits, even if the caller's filters change.
    val pendingState = remember { mutableStateOf(filters) }
    var pendingFilters by pendingState
    // This list state is separate from the rides list. It tracks scrolling inside the filter panel
    // for the isAtEnd check.
    val listState = rememberLazyListState()
    // Derived state, so the scroll hint only recomposes when the at-end answer flips, not on every
    // scroll pixel. With the five items below (role, status, dates, two spacers), a last visible
    // index of 3 gives 3 >= 4, which is false, so the hint shows. An empty layout gives 0 >= -1,
    // which is true.
    val isAtEnd by remember {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val totalItems = layoutInfo.totalItemsCount
            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisibleItem >= totalItems - 1
        }
    }
    // Compares the pending copy with the applied filters using equals. Any difference shows the
    // apply button and raises the scroll hint.
    val areEqual = pendingFilters == filters

    Column(modifier = Modifier.fillMaxWidth()) {
        // ---- HEADER ----
        Row(
            modifier = Modifier
                    .fillMaxWidth()
                    .clickable { showFilters = !showFilters }
                    .padding(6.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted Spacer after the title pushes the arrow icon to the far end of the
            // header row.
            Text(
                text = stringResource(id = R.string.filters),
                modifier = Modifier.padding(6.dp),
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.weight(1f))
            // The arrow turns 180 degrees while the panel is open.
            Icon(
                Icons.Default.ArrowDropDown,
                contentDescription = "Toggle filters",
                modifier = Modifier
                        .padding(start = 8.dp)
                        .rotate(if (showFilters) 180f else 0f)
            )
        }

        // ---- CONTENU: LazyColumn + header fixe ----
        if (showFilters) {
            // Box pour superposer la LazyColumn et un header fixe
            Box(
                modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.6f)
                        .animateContentSize() // Active l'animation
            ) {


                // The 80dp bottom padding keeps the last items clear of the apply button that
                // overlays the bottom of this Box.
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                            .fillMaxSize()
                            .padding(
                                start = 16.dp,
                                end = 16.dp,
                                bottom = 80.dp, // L'espace pour le bouton
                            ),

                ) {
                    // Role filter edits pendingState directly through the State holder, not
                    // through a callback.
                    item {
                        // Gets the whole MutableState, so it can read and replace the pending
                        // filters itself.
                        RoleFilterItem(pendingState)
                    }
                    // Passing the Int passengerStatus selects the Int overload of StatusChipGroup.
                    // Null means no status is selected.
                    item {
                        StatusChipGroup(
                            stringResource(R.string.statut),
                            pendingFilters.passengerStatus
                        ) {
                            // copy keeps every other pending field. Only passengerStatus changes,
                            // and this is not applied until the button is pressed.
                            pendingFilters = pendingFilters.copy(passengerStatus = it)
                        }
                    }

                    // Both date fields share one list item, so they scroll together as one unit.
                    item {
                        // Start date. A picked date replaces startDate in the pending copy. No
                        // check is made against the end date.
                        DatePickerField(
                            label = stringResource(R.string.startdate),
                            date = pendingFilters.startDate,
                            onDateSelected = {
                                pendingFilters =
                                    pendingFilters.copy(startDate = it)
                            }
                        )
                        // End date, handled the same way as the start date.
                        DatePickerField(
                            label = stringResource(R.string.enddate),
                            date = pendingFilters.endDate,
                            onDateSelected = {
                                pendingFilters =
                                    pendingFilters.copy(endDate = it)
                            }
                        )
                    }
                    // Two empty 48dp items at the end extend the scroll range, so the date fields
                    // can scroll above the floating hint and the button. They also count toward
                    // totalItemsCount in isAtEnd.
                    items(2) {
                        Spacer(modifier = Modifier.height(48.dp)) // 48.dp peut être ajusté selon le contenu
                    }
                }

                // Le "header" flottant
                if (!isAtEnd) {
                    // The scroll hint sits at the bottom end. Its bottom padding is 80dp while the
                    // apply button is visible and 16dp otherwise, so it stays above the button.
                    Box(
                        modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = 12.dp, bottom = if (!areEqual) 80.dp else 16.dp)
                                .background(
                                    MaterialTheme.colors.primary.copy(alpha = 0.85f),
                                    RoundedCornerShape(50)
                                )
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .zIndex(2f), // Pour être au-dessus des autres éléments
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Arrow and label are drawn in white on the tinted pill.
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The icon size is fixed at 20dp, so it lines up with the body2 text
                            // next to it.
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowDown,
                                contentDescription = "Scroll down",
                                modifier = Modifier.size(20.dp),
                                tint = Color.White
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = "Scroll",
                                color = Color.White,
                                style = MaterialTheme.typography.body2
                            )
                        }
                    }
                }

                // ---- BOUTON "APPLIQUER LES FILTRES", affiché si les filtres ont changé ----
                if (!areEqual) {
                    // Drawn over the bottom of the list area, in the space the list's 80dp bottom
                    // padding keeps free.
                    Box(
                        modifier = Modifier
                                .align(Alignment.BottomCenter),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Hands the pending filters to the caller, then closes the panel. The
                        // caller decides what applying means.
                        Button(
                            onClick = {
                                onApplyFilters(pendingFilters)
                                showFilters = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // Shown only while the pending copy differs from the applied filters.
                            Text(stringResource(R.string.apply_filters))
                        }
                    }
                }
            }
        }
    }
}



/**
 * Int-coded status picker. Codes 0, 1 and 2 map to pending, accepted and rejected. They match the
 * codes statusText turns into labels.
 */
@Composable
fun StatusChipGroup(label: String, selected: Int?, onStatusChange: (Int?) -> Unit) {
    // The order of the pairs sets the left-to-right order of the buttons.
    val statusOptions = listOf(
        0 to stringResource(R.string.pending), // En attente
        1 to stringResource(R.string.accepted),   // Accepté
        2 to stringResource(R.string.rejected)    // Refusé
    )

    // Label above the row of three equal-width buttons.
    Column(modifier = Modifier.padding(4.dp)) {
        Text(text = label, fontWeight = FontWeight.Bold)

        // Les chips forment toujours une seule ligne, sans retour
        // On répartit les boutons sur une seule ligne horizontale
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Destructures each pair into the code sent back and the text shown.
            statusOptions.forEach { (value, statusLabel) ->
                val isSelected = selected == value

                // Selected buttons take the primary color; the others are light gray. Text is
                // white in both cases.
                val buttonColors = ButtonDefaults.buttonColors(
                    backgroundColor = if (isSelected) MaterialTheme.colors.primary else Color.LightGray,
                    contentColor = Color.White
                )

                // Tapping the selected code sends null, which clears the filter. Tapping another
                // code sends that code. For example, with 1 selected, tapping 1 gives null and
                // tapping 2 gives 2.
                Button(
                    onClick = {
                        onStatusChange(if (isSelected) null else value)
                    },
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .weight(1f),
                    colors = buttonColors
                ) {
                    // weight(1f) on each button splits the row into three equal widths, so the
                    // labels may wrap instead of the row wrapping.
                    Text(text = statusLabel)
                }
            }
        }
    }
}

/**
 * Read-only date field. Tapping it opens the platform date dialog, and it shows the current date
 * as dd.MM.yyyy, or blank when the date is null.
 */
@Composable
fun DatePickerField(
    label: String,
    date: LocalDate?,
    onDateSelected: (LocalDate) -> Unit,
) {
    // The context for the dialog and the error toast.
    val context = LocalContext.current
    // A blank display string stands for a null date, so the field shows only its label.
    val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
    val displayDate = date?.format(dateFormatter) ?: ""
    // The interaction source is remembered across recompositions and given to the text field.
    val interactionSource = remember { MutableInteractionSource() }

    // Taps are caught on the wrapping Box because the text field inside is disabled.
    Box(
        modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .pointerInput(date) {
                    // pointerInput is keyed on date, so the tap handler restarts with the new date
                    // and the dialog opens on it. With no date, the dialog falls back to today
                    // from Calendar.
                    detectTapGestures(onTap = { offset ->
                        val cal = Calendar.getInstance()
                        val year = date?.year ?: cal.get(Calendar.YEAR)
                        val month = date?.monthValue?.minus(1) ?: cal.get(Calendar.MONTH)
                        val day = date?.dayOfMonth ?: cal.get(Calendar.DAY_OF_MONTH)

                        Log.d("DatePickerField", "Opening with year=$year, month=$month, day=$day")

                        try {
                            // Calendar months run from 0. A monthValue of 3 is opened as 2, and
                            // the m of 2 that comes back becomes month 3 through m + 1.
                            DatePickerDialog(
                                context,
                                { _, y, m, d ->
                                    Log.d("DatePickerField", "Selected date: y=$y, m=$m, d=$d")
                                    // LocalDate.of throws on an invalid day and month combination.
                                    // That case is caught here, logged and shown as a toast
                                    // instead of calling onDateSelected.
                                    try {
                                        // Turns the dialog's year, month and day back into a
                                        // LocalDate, adding 1 to the month.
                                        val selectedDate = LocalDate.of(y, m + 1, d)
                                        Log.d("DatePickerField", "Parsed selectedDate date: $selectedDate")
                                        // onDateSelected runs only once a valid LocalDate has been
                                        // built.
                                        onDateSelected(selectedDate)
                                        Log.d("DatePickerField", "On a passé onDateSelected")
                                    } catch (e: Exception) {
                                        // The log records the raw year, month and day so the bad
                                        // combination can be seen.
                                        Log.e("DatePickerField", "Invalid date:  ${e.message} -> y=$y, m=$m, d=$d", e)
                                        // The user sees a short toast, and the pending date stays
                                        // as it was.
                                        Toast.makeText(context, "Date invalide sélectionnée", Toast.LENGTH_SHORT).show()
                                    }
                                },
                                year, month, day
                            ).show()
                        } catch (e: Exception) {
                            // Any failure while building or showing the dialog is logged, and the
                            // tap has no other effect.
                            Log.e("DatePickerField", "DatePicker crash: ${e.message}", e)
                        }
                    })
                }
    ) {
        // readOnly and enabled = false stop typing and focus. The value changes only through the
        // dialog, and onValueChange does nothing.
        OutlinedTextField(
            value = displayDate,
            onValueChange = {},
            readOnly = true,
            enabled = false,
            label = { Text(label) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            interactionSource = interactionSource
        )
    }
}

/**
 * Overload for string statuses. It marks a chip selected by comparing status with the keys
 * waiting, accepted and rejected.
 */
@Composable
fun StatusChipGroup(label: String, status: String?, onStatusChange: (String?) -> Unit) {
    // Label above a row of three chips.
    Column(modifier = Modifier) {
        // The label is shown in bold.
        Text(text = label, fontWeight = FontWeight.Bold)
        // SpaceBetween spreads the three chips across the full width, with no weights, so chip
        // widths follow their text.
        Row(
            modifier = Modifier
                .fillMaxWidth(),  // Prend toute la largeur nécessaire pour la ligne
            horizontalArrangement = Arrangement.SpaceBetween,  // Espace régulier entre les chips
            verticalAlignment = Alignment.Top
        ) {
            // Each chip gets its own selected flag and the shared callback.
            StatusChip("En attente", status == "waiting", onStatusChange)
            StatusChip("Accepté", status == "accepted", onStatusChange)
            StatusChip("Refusé", status == "rejected", onStatusChange)
        }
    }
}


/**
 * Outlined text chip. It always sends its own display text, never null, so tapping it again does
 * not clear the selection.
 */
@Composable
fun StatusChip(status: String, selected: Boolean, onStatusChange: (String?) -> Unit) {
    // The border and background both switch to primary when selected, with white text. Unselected
    // chips are transparent with a gray border.
    TextButton(
        onClick = { onStatusChange(status) },
        modifier = Modifier
                .padding(4.dp)
                .border(
                    1.dp,
                    if (selected) MaterialTheme.colors.primary else Color.Gray,
                    MaterialTheme.shapes.small
                )
                .clip(MaterialTheme.shapes.small),
        colors = ButtonDefaults.textButtonColors(
            backgroundColor = if (selected) MaterialTheme.colors.primary else Color.Transparent,
            contentColor = if (selected) Color.White else MaterialTheme.colors.onSurface
        )
    ) {
        // The same string is shown and sent back on tap.
        Text(status)
    }
}

/**
 * Card for one ride. It is struck through in the error color when either side has cancelled, and
 * tapping anywhere on the card calls onClick.
 */
@Composable
fun RideCard(
    ride: Ride,
    onClick: () -> Unit,
    model: LanguageViewModel = viewModel()
    ) {

    // One flag covers both the driver and passenger cancel flags. It drives both the title style
    // and the cancel line at the bottom.
    val isCanceled = ride.driver_canceled || ride.passenger_canceled

    // The h6 style is copied with the error color and a line-through only for cancelled rides.
    val titleStyle = if (isCanceled) {
        MaterialTheme.typography.h6.copy(
            color = MaterialTheme.colors.error, // Rouge par défaut du Material Design
            textDecoration = TextDecoration.LineThrough
        )
    } else {
        MaterialTheme.typography.h6
    }

    // Collecting the language here makes the card recompose when the locale changes. The remember
    // keys below then force the date and time to be reformatted.
    val activeLocale by model.selectedLanguage.collectAsState()
    // Formats through the language view model in MEDIUM style, and is recomputed only when the
    // date or locale changes. A null date shows a dash.
    val formattedDate = remember(ride.date, activeLocale) {
        ride.date?.let { model.formatDate(it, FormatStyle.MEDIUM) } ?: "—"
    }

    // Same pattern for the time: it is recomputed when the time or locale changes, and a null time
    // shows a dash.
    val formattedTime = remember(ride.time, activeLocale) {
        ride.time?.let { model.formatTime(it) } ?: "—"
    }

    // The whole card is the click target, with a 4dp elevation.
    Card(
        modifier = Modifier
                .fillMaxWidth()
                .padding(1.dp)
                .clickable { onClick() }, // \u2705 clic déclenché ici,
        elevation = 4.dp
    ) {
        // One line of text per field, in the order shown.
        Column(Modifier.padding(16.dp)) {
            // The title uses the style chosen above, so a cancelled ride is struck through.
            Text(
                text = ride.title,
                style = titleStyle
            )

            // The date and time are joined with a space. Either may be a dash.
            Text("\ud83d\udcc5 $formattedDate $formattedTime")

            // The meeting-time lines appear only when those times are non-null, and are formatted
            // with BlablaDateUtils.
            ride.driver_meet_time?.let {
                Text("\ud83d\udd58 Rencontre (chauffeur) : ${BlablaDateUtils.formatDateTimeCompat(it)}")
            }
            // Passenger meeting time, handled like the driver's.
            ride.passenger_meet_time?.let {
                Text("\ud83d\udd58 Rencontre (passager) : ${BlablaDateUtils.formatDateTimeCompat(it)}")
            }


            // Address and seat count are shown as they are, with no null check here.
            Text("\ud83d\udccd ${ride.address}")
            // The seat count is followed by a fixed place(s) suffix, whatever the number.
            Text("\ud83d\udc65 ${ride.nb_places} place(s)")
            // The driver and passenger statuses go through statusText. Codes outside 0 to 2 show
            // as unknown.
            Text("\ud83d\ude97 Conducteur : ${ride.driver_name} (${statusText(ride.driver_status)})")
            // Passenger line, built like the driver line.
            Text("\ud83e\uddcd Passager : ${ride.passenger_name} (${statusText(ride.passenger_status)})")

            // The comment line appears only when the comment is non-null.
            ride.comment?.let {
                Text("\ud83d\udcac Commentaire : $it")
            }

            // Same condition as isCanceled, so the cancel line and the struck-through title always
            // appear together.
            if (ride.driver_canceled || ride.passenger_canceled) {
                Text("\u274c Annulé", color = MaterialTheme.colors.error)
            }

        }
    }
}

/**
 * Turns the shared status codes into fixed French labels. For example, 1 gives Accepté and -1
 * gives Inconnu.
 */
@Composable
fun statusText(status: Int): String {
    // Any code other than 0, 1 or 2 falls through to the unknown label.
    return when (status) {
        0 -> "En attente"
        1 -> "Accepté"
        2 -> "Refusé"
        else -> "Inconnu"
    }
}

fun formatTimeByLocale(
    string: String,
    locale: Locale,
    value: Any
) {
}
