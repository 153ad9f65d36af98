/*
 * Draws one row of the rides list as a card whose click action is kept across recompositions.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import data.model.Ride

internal class RidesItemContent(
    private val items: List<Ride>,
    private val navController: NavHostController
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val ride = items[index]
        // Keyed on both controller and ride, so a new action is built only when either changes.
        val onClick = remember(navController, ride) { OpenRideAction(navController, ride) }
        RideCard(ride = ride, onClick = onClick)
    }
}
