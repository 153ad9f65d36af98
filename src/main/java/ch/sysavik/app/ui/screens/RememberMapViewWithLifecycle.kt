/*
 * Keeps one osmdroid map view for the composable's lifetime and attaches a lifecycle observer that
 * is registered again whenever the lifecycle owner changes.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import org.osmdroid.views.MapView

/**
 * One MapView per composition, resumed and paused with the screen's lifecycle.
 */
@Composable
fun rememberMapViewWithLifecycle(): MapView {
    val context = LocalContext.current
    // remember keeps this instance across recompositions; a new MapView is made only when the
    // composable leaves the composition and enters it again.
    val mapView = remember { MapView(context) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner: a different owner disposes this effect and registers a fresh observer on
    // the new one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    return mapView
}
