/*
 * Builds a click handler that navigates to the chosen event's detail route.
 */
package ch.sysavik.app.ui.screens

import androidx.navigation.NavHostController
import ch.sysavik.app.data.model.Event

internal fun EventDetailNavigation(
    navController: NavHostController,
    event: Event
) = { navController.navigate("eventDetail/${event.id}") }
