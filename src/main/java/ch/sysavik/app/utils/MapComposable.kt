/*
 * Draws an event map with osmdroid inside Compose. Each update rebuilds the markers for the event
 * place, each participant and the current user, and collects their points as it goes. A deferred
 * step then chooses the viewport from the shared MapState, from the collected points, or from a
 * fixed position, and writes the chosen center and zoom back into MapState. Because a nonzero
 * saved center wins, the framing chosen on the first pass is kept on later updates instead of
 * refitting the markers each time.
 */
package ch.sysavik.app.utils

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import ch.sysavik.app.R
import ch.sysavik.app.data.model.EventDetail
import ch.sysavik.app.data.model.MapState
import ch.sysavik.app.data.model.Participant
import ch.sysavik.app.data.model.UserParticipation
import ch.sysavik.app.ui.screens.MapStateSyncListener
import ch.sysavik.app.ui.screens.rememberMapViewWithLifecycle
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

/**
 * The map view comes from rememberMapViewWithLifecycle, so AndroidView is handed the same
 * remembered instance on each recomposition rather than a new view.
 */
@Composable
fun EventMapOSM(
    event: EventDetail,
    participants: List<Participant>,
    currentUserId: String,
    participation: UserParticipation?,
    mapState: MapState,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val mapView = rememberMapViewWithLifecycle()

    AndroidView(
        // The listener keeping the map state in sync is added once, when the view is created.
        factory = { mapView.apply { addMapListener(MapStateSyncListener(mapState, this)) } },
        modifier = modifier,
        update = { view ->
            view.setMultiTouchControls(true)
            view.overlays.clear()

            val points = mutableListOf<GeoPoint>()

            // Ajouter marqueur lieu événement
            event.place?.let { place ->
                if (place.lat != 0.0 || place.lng != 0.0) {
                    // A place at exactly 0,0 counts as unset, so only places with other
                    // coordinates get a marker and join the points used for framing.
                    val pt = GeoPoint(place.lat, place.lng)
                    points.add(pt)
                    view.overlays.add(Marker(view).apply {
                        position = pt
                        // Anchoring at bottom center puts the tip of the icon on the coordinate
                        // rather than the middle of the image.
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        icon = ContextCompat.getDrawable(context, (R.drawable.ic_event_marker))
                        title = context.getString(R.string.event)
                    })
                }
            }

            // Participants
            participants.forEach { p ->
                p.place?.let { place ->
                    if (place.lat != 0.0 || place.lng != 0.0) {
                        val pt = GeoPoint(place.lat, place.lng)
                        points.add(pt)
                        view.overlays.add(Marker(view).apply {
                            position = pt
                            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                            // The icon follows travelType (0 walk, 1 car, 2 person, any other
                            // value question mark) and is tinted green for the current user's id
                            // and blue for everyone else.
                            icon = ContextCompat.getDrawable(
                                context,
                                when (p.travelType) {
                                    0 -> R.drawable.ic_walk
                                    1 -> R.drawable.ic_car
                                    2 -> R.drawable.ic_person
                                    else -> R.drawable.ic_question
                                }
                            )!!.mutate().apply { setTint(if (p.id == currentUserId) Color.Green.toArgb() else Color.Blue.toArgb()) }
                            title = p.pseudo
                        })
                    }
                }
            }

            // Utilisateur courant
            participation?.place?.let { place ->
                if (place.lat != 0.0 || place.lng != 0.0) {
                    val pt = GeoPoint(place.lat, place.lng)
                    // If an identical point is already listed, for example from a participant at
                    // the same spot, no second marker or framing point is added.
                    if (!points.contains(pt)) {
                        points.add(pt)
                        view.overlays.add(Marker(view).apply {
                            position = pt
                            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                            icon = ContextCompat.getDrawable(
                                context,
                                when (participation.travelType) {
                                    0 -> R.drawable.ic_walk
                                    1 -> R.drawable.ic_car
                                    2 -> R.drawable.ic_person
                                    else -> R.drawable.ic_question
                                }
                            )!!.apply { setTint(Color.Green.toArgb()) }
                            title = context.getString(R.string.you_are_here)
                        })
                    }
                }
            }

            // Viewport : état sauvegardé, sinon cadrage sur les points, sinon position par défaut
            Handler(Looper.getMainLooper()).post {
                // A nonzero saved center means the viewport was already chosen, so it is restored
                // as is and the markers are not refit.
                if (mapState.center.latitude != 0.0 || mapState.center.longitude != 0.0) {
                    view.controller.setCenter(mapState.center)
                    view.controller.setZoom(mapState.zoom)
                } else if (points.isNotEmpty()) {
                    // A single point cannot define a box, so the map centers on it at zoom 13 and
                    // records that as the saved state.
                    if (points.size == 1) {
                        view.controller.setCenter(points.first())
                        view.controller.setZoom(13.0)
                        mapState.center = points.first()
                        mapState.zoom = 13.0
                    } else {
                        // With two or more points the map zooms, with animation, to their bounding
                        // box plus 50 pixels of border, then stores the box center and the
                        // resulting zoom.
                        val bbox = BoundingBox.fromGeoPoints(points)
                        view.zoomToBoundingBox(bbox, true, 50)
                        mapState.center = bbox.centerWithDateLine
                        mapState.zoom = view.zoomLevelDouble
                    }
                } else {
                    // With no saved state and no valid points, a fixed position at zoom 13 is used
                    // and saved, so later updates restore it too.
                    val fallback = GeoPoint(46.2044, 6.1432)
                    view.controller.setCenter(fallback)
                    view.controller.setZoom(13.0)
                    mapState.center = fallback
                    mapState.zoom = 13.0
                }
            }



        }
    )
}
