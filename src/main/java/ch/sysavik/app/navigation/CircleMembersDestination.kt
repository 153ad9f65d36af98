/*
 * Reads the circle id, name and admin flag from a back stack entry's string arguments and renders
 * CircleMembersScreen with them.
 */
package ch.sysavik.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.ui.screens.CircleMembersScreen
import ch.sysavik.app.ui.viewmodel.LanguageViewModel

internal class CircleMembersDestination(
    private val languageViewModel: LanguageViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing bundle or id gives an empty string, not a failure.
        val circleId = backStackEntry.arguments?.getString("circleId") ?: ""
        // Only %20 becomes a space, so My%20Circle gives My Circle and other escapes stay as they
        // are.
        val circleName = (backStackEntry.arguments?.getString("circleName") ?: "").replace("%20", " ")
        // Anything but the exact string true, including a missing value, gives false.
        val isAdmin = backStackEntry.arguments?.getString("isAdmin") == "true"
        
        CircleMembersScreen(
            circleId = circleId,
            circleName = circleName,
            isAdmin = isAdmin,
            languageViewModel = languageViewModel,
            navController = navController
        )
    }
}
