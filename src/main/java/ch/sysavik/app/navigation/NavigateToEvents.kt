/*
 * Opens home/events after popping everything up to and including the start destination.
 */
package ch.sysavik.app.navigation

import androidx.navigation.NavHostController

suspend fun navigateToEvents(navController: NavHostController) {

    navController.navigate("home/events") {

        popUpTo(navController.graph.startDestinationId) { inclusive = true }

        launchSingleTop = true
    }
}
