/*
 * Holds the map center and zoom as Compose state, so readers recompose on each change.
 */
package ch.sysavik.app.data.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.osmdroid.util.GeoPoint

class MapState {

    var center: GeoPoint by mutableStateOf(GeoPoint(0.0, 0.0))

    var zoom: Double by mutableStateOf(13.0)

}
