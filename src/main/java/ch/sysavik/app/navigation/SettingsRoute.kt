/*
 * Shows the settings screen with a logout action that uses the navigation controller passed at
 * construction and the context read from the composition.
 */
package ch.sysavik.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.ui.components.logout
import ch.sysavik.app.ui.screens.SettingsScreen

class SettingsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {

        // Read here because LocalContext can only be accessed inside a composable.
        val context = LocalContext.current

        SettingsScreen(
            navController = navController,
            onLogOut = { logout(context, navController) }
        )
    }
}
