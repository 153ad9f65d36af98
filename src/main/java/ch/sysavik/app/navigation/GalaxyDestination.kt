/*
 * Builds the galaxy view for a circle. It reads the integer idCircle argument, creates a
 * GalaxyViewModel from the event Retrofit API service, the composition's context and that id, and
 * passes it to GalaxyScreen.
 */
package ch.sysavik.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.ui.screens.GalaxyScreen
import ch.sysavik.app.ui.viewmodel.GalaxyViewModel
import ch.sysavik.app.ui.viewmodel.GalaxyViewModelFactory
import ch.sysavik.app.ui.viewmodel.LanguageViewModel

internal class GalaxyDestination(
    private val languageViewModel: LanguageViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // getInt yields 0 for an absent key, so the exception is thrown only when the entry has no
        // arguments at all.
        val idCircle = backStackEntry.arguments?.getInt("idCircle") ?: throw IllegalStateException("idCircle manquant ou invalide dans la navigation")

        val context = LocalContext.current
        val apiService = ch.sysavik.app.network.EventRetrofitInstance.apiService
        // The factory, and so the context and id it captures, is used only when no GalaxyViewModel
        // exists yet in the current store owner.
        val viewModel: GalaxyViewModel = viewModel(
            factory = GalaxyViewModelFactory(apiService, context, idCircle)
        )

        GalaxyScreen(
            circleId = idCircle,
            viewModel = viewModel,
            languageViewModel = languageViewModel,
            navController = navController
        )
    }
}
