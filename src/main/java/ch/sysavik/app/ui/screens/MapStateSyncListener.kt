/*
 * Copies the MapView's current center and zoom into the shared MapState each time osmdroid reports
 * a scroll or zoom.
 */
package ch.sysavik.app.ui.screens

import ch.sysavik.app.data.model.MapState

import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class MapStateSyncListener(
    private val mapState: MapState,
    private val mapView: MapView
) : MapListener {
    override fun onScroll(event: ScrollEvent): Boolean {
        // Builds a new GeoPoint from the center's coordinates instead of keeping the view's own
        // point object.
        mapState.center = GeoPoint(
            mapView.mapCenter.latitude,
            mapView.mapCenter.longitude
        )
        return false
    }

    override fun onZoom(event: ZoomEvent): Boolean {
        mapState.zoom = mapView.zoomLevelDouble
        return false
    }
}
