/*
 * Shows the events home screen. HomeScreen collects the view models' flows, loads language and
 * event types once, refetches events whenever the filters value changes, and requests another page
 * when scrolling reaches the last loaded event. It then layers a background image under a top bar
 * and ScreenContainer, whose content is handed to HomeScreenColumnContent as State wrappers.
 * EventItem draws one event card with a locale-formatted date and an optional image taken from the
 * description. FilterSection edits a private draft of the filters and hands it to onApplyFilters
 * only when the apply button is pressed.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.data.model.Event
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.data.model.EventType
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.ui.components.ScreenContainer
import ch.sysavik.app.ui.components.TopBarWithMenu
import ch.sysavik.app.ui.viewmodel.HomeViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.utils.extractFirstImage
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.FormatStyle

@Composable
fun HomeScreen(
    homeViewModel: HomeViewModel = viewModel(), languageViewModel: LanguageViewModel = viewModel(),
    onAction: (() -> Unit)? = null,
    navController: NavHostController,
    pagerState: PagerState,
    scope: CoroutineScope
) {
    // uiState is given an explicit Loading start value, while the other flows are collected
    // through collectAsState() with no start value.
    val uiState by homeViewModel.uiState.collectAsState(initial = UIState.Loading)
    val locale by languageViewModel.selectedLanguage.collectAsState()
    val eventTypes by homeViewModel.eventTypes.collectAsState()
    val filters by homeViewModel.filters.collectAsState()
    val isLoadingNewEvents by homeViewModel.isLoading.collectAsState()

    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    var isFilterExpanded by remember { mutableStateOf(false) }


    // Keyed on Unit, so this runs once when the screen enters composition. The language is
    // initialised from the Android context before event types are requested.
    LaunchedEffect(Unit) {
        languageViewModel.initialize(context)
        homeViewModel.fetchEventTypes()
    }
    // Keyed on filters, so it also runs on the first composition. Any later filters value that is
    // not equal to the previous one cancels this effect and fetches again with the new filters.
    LaunchedEffect(filters) {
        homeViewModel.fetchEvents(filters)
    }
    // Keyed on the remembered listState, so the collector lives as long as the screen. uiState and
    // isLoadingNewEvents are delegated States, so each emission reads their current values rather
    // than those captured at launch. Example: with 20 events loaded, an index of 19 or more
    // requests the next page.
    LaunchedEffect(listState) {
        // Emits only when the last visible index changes, so a page request fires once per new
        // index. The list ends with a footer and a loader item, so the last event or anything
        // after it counts.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { lastVisibleIndex ->
                val currentState = uiState
                // Loads more once the final loaded item is visible and no load is running.
                // This keeps repeated scroll emissions from queuing duplicate page requests.
                if (currentState is UIState.Success &&
                    lastVisibleIndex >= currentState.data.size - 1 &&
                    !isLoadingNewEvents) {
                    homeViewModel.fetchMoreEvents()
                }
            }

    }

    // Details are in the HomeScreenColumnContent() composable
    // top bar management are done in here
    val nStatusBarTopheight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // The background image and the content column both get top padding equal to the status bar
    // height, so neither draws under the status bar.
    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(id = R.drawable.background),
            contentDescription = stringResource(R.string.backgroundImage),
            modifier = Modifier
                .fillMaxSize()
                .padding(top = nStatusBarTopheight),
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = nStatusBarTopheight)
        ) {
            TopBarWithMenu(stringResource(R.string.events), locale, navController)
            ScreenContainer(languageViewModel, navController, null, pagerState, coroutineScope, stringResource(R.string.events), false) {
                // rememberUpdatedState hands the child State objects whose value is refreshed on
                // every recomposition. The child can therefore read the latest ui state, filters,
                // loading flag and types without being recreated.
                HomeScreenColumnContent(this, listState, rememberUpdatedState(uiState), homeViewModel, rememberUpdatedState(filters), navController, languageViewModel, rememberUpdatedState(isLoadingNewEvents), coroutineScope, rememberUpdatedState(eventTypes))
            }
        }
    }

}

@Composable
fun EventItem(event: Event, onClick: () -> Unit, languageViewModel: LanguageViewModel = viewModel())
{
    // A null result means the description holds no image, and the card then drops its image
    // column.
    val imageUrl = extractFirstImage(event.description)
    val locale by languageViewModel.selectedLanguage.collectAsState()

    // Only the first ten characters of the date are parsed, which is the ISO year-month-day part,
    // so any trailing time text is ignored. A blank or null time becomes midnight. A null date, a
    // string shorter than ten characters or a malformed value throws, which is caught and gives
    // null.
    val dateTime = remember(event.date, event.time) {
        try {
            val date = LocalDate.parse(event.date?.substring(0, 10))
            val time = if (event.time.isNullOrBlank()) LocalTime.MIDNIGHT else LocalTime.parse(event.time)
            LocalDateTime.of(date, time)
        } catch (e: Exception) {
            null
        }
    }

    // Keyed on locale as well as dateTime, so changing the language reformats the date. The view
    // model receives the ISO date text, and an unparsable event shows a dash.
    val formattedDate = remember(dateTime, locale) {
        dateTime?.let { languageViewModel.formatDate(it.toLocalDate().toString(), FormatStyle.MEDIUM) } ?: "—"
    }

    // LocalTime.toString yields HH:mm, or HH:mm:ss when seconds are non-zero. That text is what
    // formatTime receives.
    val formattedTime = remember(dateTime, locale) {
        dateTime?.let { languageViewModel.formatTime(it.toLocalTime().toString()) } ?: "—"
    }

    // Falls back to a fixed text when either the place or its address is null.
    val address = event.place?.address ?: "Adresse non disponible"

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(1.dp)
    ) {
        // The whole row is the click target. Minimum intrinsic height lets the image's
        // fillMaxHeight match the height of the text column instead of expanding the row.
        Row(modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top) {
                // Weight 2 against the image's weight 1 gives the text two thirds of the width.
                // With no image, it is the only weighted child and takes the full width.
                Column(modifier = Modifier
                    .weight(2f)
                    .padding(16.dp)
                ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
                    // The explicit fontSize parameter takes precedence over the style's size, so
                    // the title renders at 20sp.
                    Text(text = event.title, fontWeight = FontWeight.Bold, fontSize = 20.sp, style = TextStyle(fontSize = 14.sp))
                    // Organizer events get a yellow star after the title, separated by the spacer
                    // plus the icon's own start padding.
                    if (event.isOrganizer) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Icon(
                            imageVector = Icons.Default.Star,
                            contentDescription = stringResource(R.string.organizor) ,
                            modifier = Modifier.padding(start = 8.dp),
                            tint = Color.Yellow
                        )
                    }
                }
                Text(text = "📅 $formattedDate ⏰ $formattedTime", color = Color.Gray)
                Text(text = "📍 $address", color = Color.Gray)
                // Circles are only listed when the event has some
                if (event.circles.isNotEmpty()) {
                    Text(text = "🔵 ${stringResource(R.string.circles)} : " + event.circles.joinToString(", ") { it.name }, color = Color.Blue, fontSize = 14.sp)
                }
            }
            // Only the right-hand corners are rounded, matching the image's place on the card's
            // right edge.
            if(imageUrl!=null) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = stringResource(R.string.illustration) + " : ${event.title}",
                    modifier = Modifier
                        .padding(2.dp)
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(
                            RoundedCornerShape(
                                topStart = 0.dp,
                                topEnd = 8.dp,
                                bottomEnd = 8.dp,
                                bottomStart = 0.dp
                            )
                        ),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}

/**
 * Maps three known type keys to localized strings and returns any other key unchanged. It must be
 * composable because stringResource reads the current composition's resources.
 */
@Composable
fun getTranslatedLabel(typeLabel: String): String {
    return when (typeLabel) {
        "restaurant" -> stringResource(R.string.event_type_restaurant)
        "astronomy" -> stringResource(R.string.event_type_astronomy)
        "visite" -> stringResource(R.string.event_type_visite)
        else -> typeLabel // fallback
    }
}

/**
 * Uses the same mapping as getTranslatedLabel but emits the result directly as a Text.
 */
@Composable
fun TranslatedLabel(typeLabel: String) {
    val translated = when (typeLabel) {
        "restaurant" -> stringResource(R.string.event_type_restaurant)
        "astronomy" -> stringResource(R.string.event_type_astronomy)
        "visite" -> stringResource(R.string.event_type_visite)
        else -> typeLabel
    }
    Text(text = translated)
}

@Composable
fun FilterSection(
    modifier: Modifier = Modifier,
    eventTypes: List<EventType>,
    onApplyFilters: (EventFilters) -> Unit,
    filters: EventFilters,
    languageViewModel: LanguageViewModel
) {

    var isFilterExpanded by remember { mutableStateOf(false) }
    // The draft is copied from filters once. The remember has no key, so a new filters value from
    // the parent does not reset an open draft. The MutableState itself is passed to the filter
    // items so they can write into it.
    val draftState = remember { mutableStateOf(filters) }
    var draftFilters by draftState
    val scrollState = rememberLazyListState()
    val keyboardController = LocalSoftwareKeyboardController.current



    // Compared with equals on every recomposition, so editing a value back to its applied one
    // hides the apply button again.
    val hasChanges = draftFilters != filters
    // Elvis binds tighter than >=, so this reads as (last visible index or 0) >= total count minus
    // 1. Example: seven items means the end is reached at index 6. When the list is not composed
    // the count is 0, and 0 >= -1 holds.
    val isAtEnd by remember {
        derivedStateOf {
            scrollState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 >= scrollState.layoutInfo.totalItemsCount - 1
        }
    }

    Column(modifier = modifier) {
        // Tapping anywhere on the header row toggles expansion, and the arrow rotates 180 degrees
        // while the section is open.
        Row( modifier = Modifier
            .fillMaxWidth()
            .clickable { isFilterExpanded = !isFilterExpanded }
            .padding(6.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically

        ) {
            Text(
                text = stringResource(R.string.filters) ,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.weight(1f))
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = stringResource(R.string.toggle_filters),
                modifier = Modifier
                    .padding(start = 8.dp)
                    .rotate(if (isFilterExpanded) 180f else 0f)
            )
        }

        if (isFilterExpanded) {
            // Takes 60 percent of the height offered by the parent.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.6f)
                    .animateContentSize()
            ) {
                // The 80dp bottom padding keeps the last items clear of the apply button and
                // scroll hint overlaid at the bottom of the Box.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 16.dp,
                            end = 16.dp,
                            bottom = 80.dp),

                    state = scrollState)
                {
                    // Every filter item receives the shared draft state, so changes accumulate in
                    // one EventFilters value until they are applied.
                    item {
                        HomeScreenKeywordFilterItem(keyboardController,draftState)
                    }
                    item {
                        HomeScreenDistanceFilterItem(draftState)
                    }
                    item {
                        HomeScreenTypeFilterItem(draftState,eventTypes)
                    }
                    item {
                        CircleFilterSwitchesItem(draftState)
                    }
                    item {
                        LanguageFilterItem(languageViewModel, draftState)
                    }
                    // Two small spacers follow the five filter items, giving seven items for the
                    // end-of-scroll check.
                    items(2) {
                        Spacer(modifier = Modifier.height(2.dp))
                    }
                }


                // Flèche avec du texte en bas à droite (seulement si je ne suis pas en fin de scroll)

                if (!isAtEnd) {
                    // Lifted to 80dp when the apply button is shown so the two overlays do not
                    // overlap. zIndex keeps it drawn above the list.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 12.dp, bottom = if (hasChanges) 80.dp else 16.dp)
                            .background(
                                color = MaterialTheme.colors.primary.copy(alpha = 0.85f),
                                shape = RoundedCornerShape(50)
                            )
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                            .zIndex(2f)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowDown,
                                contentDescription = stringResource(R.string.scroll_down_description),
                                modifier = Modifier.size(20.dp),
                                tint = Color.White
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = stringResource(R.string.scroll_label),
                                color = Color.White,
                                style = MaterialTheme.typography.body2
                            )
                        }
                    }
                }

                // Bouton appliquer si les filtres ont changé
                if (hasChanges) {
                    Box(
                        modifier = Modifier.align(Alignment.BottomCenter)
                    ) {
                        // Sends the whole draft to the callback and collapses the section. The
                        // draft keeps its values, so hasChanges turns false only once the parent
                        // passes back equal filters.
                        Button(
                            onClick = {
                                onApplyFilters(draftFilters)
                                isFilterExpanded = false
                            },
                            modifier = Modifier.fillMaxWidth()

                        ) {
                            Text(stringResource(R.string.applyFilters))
                        }
                    }
                }
            }

        }
    }
}


/**
 * Stateless: the caller owns the checked value and receives each toggle through onValueChange. The
 * weighted spacer pushes the switch to the right edge whatever the label length.
 */
@Composable
fun SwitchFilterRow(
    label: String,
    checked: Boolean,
    onValueChange: (Boolean) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label)
        Spacer(modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onValueChange)
    }
}
