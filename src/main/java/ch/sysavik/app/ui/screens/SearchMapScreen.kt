/*
 * Shows one event's participants on an osmdroid map with a scrollable list beneath it, filtered by
 * the search type. SearchMapScreen loads the event through EventDetailViewModel, reloading it
 * whenever a "refreshSearchMap" flag appears in the current back stack entry's saved state. It
 * resolves the user's own participation, filters participants, and shows a spinner until the
 * detail arrives. EventMapOSMWithDetails then rebuilds every marker on each update, fans out
 * participants at the same place, and fits the camera. The screen hands it the MapState and the
 * LazyListState, so marker clicks can scroll the list and the camera fit is recorded in the shared
 * map state.
 */
package ch.sysavik.app.ui.screens

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.data.model.EventDetail
import ch.sysavik.app.data.model.MapState
import ch.sysavik.app.data.model.Participant
import ch.sysavik.app.data.model.SearchType
import ch.sysavik.app.data.model.UserParticipation
import ch.sysavik.app.ui.components.TopBarWithMenu
import ch.sysavik.app.ui.viewmodel.EventDetailViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import kotlinx.coroutines.launch
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import kotlin.math.cos
import kotlin.math.sin

/**
 * The parameter named participationId is matched against the event's userParticipations to find
 * the caller's own entry; when it is null or matches nothing, no personal marker is drawn.
 */
@Composable
fun SearchMapScreen(eventId: String, participationId: String?, currentUserId: String, navController: NavHostController,
                    eventViewModel: EventDetailViewModel, languageViewModel: LanguageViewModel, searchType: SearchType
    ) {
    val context = LocalContext.current
    val backStackEntry = navController.currentBackStackEntry
    // This is null when there is no current back stack entry, and its value is null until some
    // screen stores a Boolean under this key.
    val refreshResult = backStackEntry?.savedStateHandle?.getLiveData<Boolean>("refreshSearchMap")?.observeAsState()
    var refreshTrigger by remember { mutableStateOf(0) }
    LaunchedEffect(refreshResult?.value) {
        Log.d("SearchMapScreen", "refreshResult.value changed: ${refreshResult?.value}")
        // The key is removed right after the counter is bumped, so the same stored true is not
        // read again on later recompositions; only a fresh true causes another reload.
        if (refreshResult?.value == true) {
            refreshTrigger++
            backStackEntry?.savedStateHandle?.remove<Boolean>("refreshSearchMap")
            Log.d("SearchMapScreen", "refreshTrigger incrémenté à $refreshTrigger")
        }
    }
    // Each increment of refreshTrigger restarts this effect and reloads the event with the same
    // ids.
    LaunchedEffect(refreshTrigger) {
        // A non-numeric eventId becomes null here and is passed to the view model as is.
        val chosenId = eventId.toIntOrNull()
        eventViewModel.loadEventDetail(chosenId, participationId)
    }
    val chosenId = eventId.toIntOrNull()
    // This runs once for as long as the screen stays in composition; language initialization needs
    // the context and happens only here.
    LaunchedEffect(Unit) {
        eventViewModel.loadEventDetail(chosenId, participationId)
        languageViewModel.initialize(context)
    }
    val eventDetail by eventViewModel.eventDetail.collectAsState()
    val selectedLanguage by languageViewModel.selectedLanguage.collectAsState()
    val selectedUserParticipation = remember { mutableStateOf<UserParticipation?>(null) }
    // This is keyed on the event, so it is resolved again when a different or reloaded event
    // arrives. It stays null when nothing matches or participationId is null.
    LaunchedEffect(eventDetail) {
        selectedUserParticipation.value = eventDetail?.userParticipations?.find {
            it.idParticipation == participationId
        }
    }
    // Everything below relies on eventDetail being non-null, which is why it is dereferenced with
    // !! afterwards.
    if (eventDetail == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }
    // DRIVER_LOOKING_FOR_PASSENGERS keeps participants with travelType 2, and
    // PASSENGER_LOOKING_FOR_DRIVER keeps travelType 1; any other search type yields an empty list.
    // For example, travel types 1, 2, 2 under the driver search leave two entries. The list is
    // recomputed only when the event or search type changes.
    val participants = remember(eventDetail, searchType) {
        eventDetail!!.participants.filter { participant ->
            when (searchType) {
                SearchType.DRIVER_LOOKING_FOR_PASSENGERS -> participant.travelType == 2
                SearchType.PASSENGER_LOOKING_FOR_DRIVER -> participant.travelType == 1
                else -> false
            }
        }
    }
    // Held for the screen's lifetime and written both by the map's scroll and zoom listener and by
    // the camera fit after each update.
    val mapState = remember { MapState() }
    val selectedParticipation = selectedUserParticipation.value
    val listState = rememberLazyListState()
    val listTitle = when (searchType) {
        SearchType.DRIVER_LOOKING_FOR_PASSENGERS -> stringResource(R.string.propose2Passenger)
        SearchType.PASSENGER_LOOKING_FOR_DRIVER -> stringResource(R.string.askRide)
        else -> stringResource(R.string.map)
    }
    // The id reported by marker clicks is kept with rememberSaveable, so it survives configuration
    // changes.
    val selectedParticipantId = rememberSaveable { mutableStateOf<String?>(null) }
    // The bottom padding keeps content above the navigation bar, and the top padding applied below
    // keeps it under the status bar.
    val navBarHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = navBarHeight),
        contentAlignment = Alignment.TopStart
    )
    {
        Image(
            painter = painterResource(id = R.drawable.c203a3background),
            contentDescription = stringResource(id = R.string.backgroundImage),
            modifier = Modifier
                .fillMaxSize()
                .padding(top = statusBarHeight),
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = statusBarHeight),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopBarWithMenu(
                title = stringResource(R.string.map),
                selectedLanguage = selectedLanguage,
                navController = navController
            )
            Spacer(Modifier.height(12.dp))
            // The map gets the same filtered list the LazyColumn renders, so participants.indexOf
            // in a marker click gives the matching list row.
            EventMapOSMWithDetails(
                event = eventDetail!!,
                participants = participants, // Filtrer les participants selon le type de recherche aux elements que je veux montrer
                currentUserId = currentUserId,
                mapState = mapState,
                listState = listState,
                participation = selectedParticipation, // propre propose
                modifier = Modifier
                    .fillMaxWidth()
                    .height(350.dp)
                    .clip(RoundedCornerShape(12.dp)),
                onParticipantSelected = { selectedParticipantId.value = it }
            )
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
            ) {
                // One row per filtered participant, addressed by its index in the same list the
                // map uses.
                items(participants.size) { index ->
                    ParticipantItemContent(participants, currentUserId, searchType, context, navController, listTitle, selectedUserParticipation, index)
                }
            }
        }
    }
}

/**
 * Lays out a participant's name, an optional address and a seat summary in a card, followed by
 * whatever content the caller supplies.
 */
@Composable
fun ParticipantCard( participant: Participant, content: @Composable () -> Unit) {
    Card(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        elevation = 4.dp
    ) {
        Column(Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = participant.pseudo, fontWeight = FontWeight.Bold)
            participant.place?.address?.let {
                Text(text = "Adresse: $it")
            }
            val travelType = participant.travelType
            // travelType 1 uses the driver wording and 2 the passenger wording, both fed total,
            // pending and remaining; other types, or a null places, show no seat line.
            if (travelType == 1 || travelType == 2) {
                participant.places?.let {
                    val placeText = if (travelType == 1)
                        stringResource(R.string.driver_places_info, it.total, it.pending, it.remaining)
                    else
                        stringResource(R.string.passenger_places_info, it.total, it.pending, it.remaining)
                    Text(text = placeText)
                }
            }
            Spacer(Modifier.height(8.dp))
            content()
        }
    }
}

/**
 * The update block runs again whenever its inputs change, and each run discards and rebuilds all
 * overlays from the current participants, participation and event.
 */
@Composable
fun EventMapOSMWithDetails(
    event: EventDetail,
    participants: List<Participant>, // déjà filtré depuis le parent
    currentUserId: String,
    mapState: MapState,
    listState: LazyListState,
    participation: UserParticipation?,
    modifier: Modifier = Modifier,
    onParticipantSelected: (String) -> Unit,
) {
    val context = LocalContext.current
    val mapView = rememberMapViewWithLifecycle()
    val selectedParticipant = remember { mutableStateOf<Participant?>(null) }
    val scope = rememberCoroutineScope()
    val userLabel = stringResource(R.string.you)
    AndroidView(
        // The listener keeping the map state in sync with the user's scrolling and zooming is
        // added once, when the view is created.
        factory = { mapView.apply { addMapListener(MapStateSyncListener(mapState, this)) } },
        modifier = modifier
            .fillMaxWidth()
            .height(350.dp)
            .clip(RoundedCornerShape(12.dp)),
        update = { mv ->
            try {
                // Every point drawn below is added here so the camera can be fitted to all of them
                // at the end.
                val bounds = mutableListOf<GeoPoint>()
                mv.setMultiTouchControls(true)
                // Clearing first keeps markers from earlier updates from piling up on the map.
                mv.overlays.clear()
                // Participants whose coordinates round to the same value share one group
                val grouped = participants
                    .filter { it.place != null }
                    .groupBy {
                        "${String.format("%.2f", it.place?.lat ?: 0.0)},${String.format("%.2f", it.place?.lng ?: 0.0)}"
                    }

                // Grouping uses two decimals, so latitudes 46.2031 and 46.2049 both give 46.20 and
                // share a group, while 46.2051 gives 46.21. The key is formatted with the default
                // locale, which keeps it consistent within one run.
                for ((_, group) in grouped) {
                    // The first member's exact coordinates become the centre that every member of
                    // the group is fanned out around.
                    val basePlace = group.first().place ?: continue
                    val basePoint = GeoPoint(basePlace.lat, basePlace.lng)
                    // The list has one point per group member in the same order, so index aligns
                    // each participant with its offset point.
                    val spiderfiedPoints = spiderfyMarkers(basePoint, group.size)

                    group.forEachIndexed { index, participant ->
                        val offsetPoint = spiderfiedPoints[index]
                        bounds.add(offsetPoint)
                        val marker = Marker(mv).apply {
                            position = offsetPoint
                            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                            val iconRes = when (participant.travelType) {
                                1 -> R.drawable.ic_car
                                2 -> R.drawable.ic_person
                                else -> R.drawable.ic_question
                            }
                            // The current user's own participant marker is tinted green and every
                            // other one blue.
                            icon = ContextCompat.getDrawable(context, iconRes)!!.apply {
                                setTint(if (participant.id == currentUserId) Color.Green.toArgb() else Color.Blue.toArgb())
                            }
                            title = participant.pseudo
                            // A click records the participant, reports its id and scrolls the list
                            // to its row. indexOf returns -1 when no entry equals it, and in that
                            // case no scroll happens. Returning true consumes the click.
                            setOnMarkerClickListener { _, _ ->
                                selectedParticipant.value = participant
                                onParticipantSelected(participant.id)
                                scope.launch {
                                    val itemIndex = participants.indexOf(participant)
                                    if (itemIndex >= 0) {
                                        listState.animateScrollToItem(itemIndex)
                                    }
                                }
                                true
                            }
                        }
                        mv.overlays.add(marker)
                        // ➕ Trait gris entre le point réel et le marqueur décalé
                        val line = Polyline().apply {
                            setPoints(listOf(basePoint, offsetPoint))
                            outlinePaint.color = Color.Gray.toArgb()
                            outlinePaint.strokeWidth = 2f
                        }
                        mv.overlays.add(line)
                    }
                }
                // The user's own place, once, counted in the bounds.
                participation?.place?.let { place ->
                    val point = GeoPoint(place.lat, place.lng)
                    bounds.add(point)
                    val marker = Marker(mv).apply {
                        position = point
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        icon = ContextCompat.getDrawable(context, R.drawable.ic_user_marker)
                        title = userLabel
                        setOnMarkerClickListener { _, _ ->
                            onParticipantSelected(participation.idParticipation)
                            true
                        }
                    }
                    mv.overlays.add(marker)
                }
                // The event marker is skipped when the event has no place or its coordinates are
                // exactly 0,0.
                event.place?.takeIf { !(it.lat == 0.0 && it.lng == 0.0) }?.let { place ->
                    val point = GeoPoint(place.lat, place.lng)
                    bounds.add(point)
                    mv.overlays.add(Marker(mv).apply {
                        position = point
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        icon = ContextCompat.getDrawable(context, R.drawable.ic_event_marker)
                        title = context.getString(R.string.event)
                    })
                }
                // The camera fit is posted to the main looper, so it runs after this update block
                // has returned and the overlays are in place.
                Handler(Looper.getMainLooper()).post {
                    if (bounds.isNotEmpty()) {
                        // A single point is centred at a fixed zoom of 13, since a bounding box
                        // around one point has no extent. Several points are fitted with an
                        // animated zoom and a 50 pixel border, and the resulting centre and zoom
                        // are stored in mapState.
                        if (bounds.size == 1) {
                            mv.controller.setCenter(bounds.first())
                            mv.controller.setZoom(13.0)
                            mapState.center = bounds.first()
                            mapState.zoom = 13.0
                        } else {
                            val box = BoundingBox.fromGeoPoints(bounds)
                            mv.zoomToBoundingBox(box, true, 50)
                            mapState.center = box.centerWithDateLine
                            mapState.zoom = mv.zoomLevelDouble
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("MapError", "Erreur dans update de MapView", e)
            }
        }
    )
}
/**
 * Spreads count points evenly on a circle around basePoint, with cosine added to latitude and sine
 * to longitude, starting at angle 0. With count 4 and the default radius, the step is π/2 and the
 * offsets are +0.0003 latitude, +0.0003 longitude, −0.0003 latitude and −0.0003 longitude. A count
 * of 0 gives an empty list.
 */
fun spiderfyMarkers(
    basePoint: GeoPoint,
    count: Int,
    radiusInDegrees: Double = 0.0003
): List<GeoPoint> {
    // A lone marker stays at its real position rather than being pushed out onto the circle.
    if (count == 1) return listOf(basePoint)

    val angleStep = 2 * Math.PI / count
    return (0 until count).map { i ->
        val angle = i * angleStep
        val dx = radiusInDegrees * cos(angle)
        val dy = radiusInDegrees * sin(angle)
        GeoPoint(basePoint.latitude + dx, basePoint.longitude + dy)
    }
}
/**
 * Keeps, in their original order, the markers whose distance to center, as computed by osmdroid in
 * metres, is strictly less than toleranceMeters.
 */
fun getOverlappingMarkers(center: GeoPoint, allMarkers: List<Marker>, toleranceMeters: Double): List<Marker> {
    return allMarkers.filter {
        it.position.distanceToAsDouble(center) < toleranceMeters
    }
}
