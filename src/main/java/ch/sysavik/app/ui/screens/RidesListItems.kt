/*
 * Pieces of the rides list screen that share the caller's state. They are a filter panel that
 * stores and applies filters, a click action opening a ride, a scroll-to-top button, a banner for
 * newly loaded rides, and a collector of the last visible index that asks for the next page. The
 * collector raises the same banner flag that a tap on the banner lowers, so the flag must be one
 * MutableState passed to both.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.data.model.RidesFilters
import ch.sysavik.app.ui.viewmodel.RidesViewModel
import data.model.Ride
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * The rides filter panel: applied filters are stored and the first page is fetched again for them.
 */
@Composable
fun RidesScreenCardContent(model: RidesViewModel, coroutineScope: CoroutineScope, filters: RidesFilters) {
    // Filters are stored first, then the fetch uses newFilters directly rather than reading the
    // stored value back.
    FilterSection(filters, model) { newFilters ->
        model.updateFilters(newFilters)
        model.fetchRides(newFilters)
    }
}

/**
 * Returns a lambda instead of navigating, so it can be handed straight to a click handler. The
 * route is rideConsult/ followed by the ride id.
 */
internal fun OpenRideAction(navController: NavHostController, ride: Ride): () -> Unit =
    { navController.navigate("rideConsult/${ride.id}") }

@Composable
fun ScrollTopBottomButton(listState: LazyListState, scope: CoroutineScope) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Scrolling suspends, so it is launched in the caller's scope from the click handler
        // rather than run inline.
        IconButton(onClick = { scope.launch { listState.scrollToTop() } }) {
            Icon(Icons.Default.KeyboardArrowUp, contentDescription = null, tint = Color.White)
        }
    }
}

/**
 * Shown while more rides have been appended below; a tap hides it.
 */
@Composable
fun RidesNewRidesBanner(showNewRidesBanner: MutableState<Boolean>) {
    // Nothing is drawn while the flag is false. Tapping the text sets it back to false until the
    // collector raises it again.
    if (showNewRidesBanner.value) {
        Text(
            text = stringResource(R.string.new_rides_loaded),
            color = Color.White,
            modifier = Modifier.fillMaxWidth().clickable { showNewRidesBanner.value = false }.padding(16.dp)
        )
    }
}

/**
 * Near the end of the list (five rides or fewer left), the next page is asked for; the banner is
 * raised when it brought rides.
 */
internal class LastVisibleIndexCollector(
    private val rides: List<Ride>,
    private val ridesViewModel: RidesViewModel,
    private val showNewRidesBanner: MutableState<Boolean>,
    private val filters: State<RidesFilters>
) : FlowCollector<Int> {
    /**
     * With 20 rides the threshold is 15, so indexes 15 and up ask for more. The && skips
     * loadMoreIfNeeded below the threshold. With fewer than five rides the threshold is negative
     * and every index asks. The size used is that of the list given at construction.
     */
    override suspend fun emit(value: Int) {
        if (value >= rides.size - 5 && ridesViewModel.loadMoreIfNeeded(filters.value)) {
            showNewRidesBanner.value = true
        }
    }
}
