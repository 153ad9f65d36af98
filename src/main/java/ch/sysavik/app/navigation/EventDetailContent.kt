/*
 * Reads the event and optional participation identifiers from the navigation arguments. It builds
 * an EventDetailViewModel through its factory. It then hands both identifiers, the view model and
 * the shared navigation and language objects to EventDetailScreen.
 */
package ch.sysavik.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.network.ServiceLocator
import ch.sysavik.app.ui.screens.EventDetailScreen
import ch.sysavik.app.ui.viewmodel.EventDetailViewModel
import ch.sysavik.app.ui.viewmodel.EventDetailViewModelFactory
import ch.sysavik.app.ui.viewmodel.LanguageViewModel

class EventDetailContent(
    private val navController: NavHostController,
    private val languageViewModel: LanguageViewModel
) {

    @Composable
    fun AnimatedContentScope.EventDetailContent(backStackEntry: NavBackStackEntry) {
        // A missing eventId becomes an empty string, which the screen later receives as null
        // because "".toIntOrNull() is null; "42" would arrive as 42.
        val eventId = backStackEntry.arguments?.getString("eventId") ?: ""
        val participationId = backStackEntry.arguments?.getString("participationId")

        val context = LocalContext.current
        val apiService = ServiceLocator.apiService

        // Utilisation de remember pour ne recréer la factory que si les arguments changent
        val factory = remember(eventId, participationId) {
            EventDetailViewModelFactory(eventId, participationId, apiService, context)
        }

        // No key is given, so the view model is looked up by its class in the current store owner;
        // the factory only runs when no such instance exists there yet.
        val eventDetailViewModel: EventDetailViewModel = viewModel(
            factory = factory
        )

        EventDetailScreen(
            eventId = eventId.toIntOrNull(),
            participationId = participationId,
            navController = navController,
            eventDetailViewModel = eventDetailViewModel,
            languageViewModel = languageViewModel
        )
    }
}
