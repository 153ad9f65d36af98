/*
 * Shows the event detail screen when a usable eventId argument is present, and otherwise sends the
 * user back to the events list. It keeps one EventDetailViewModel per event identifier so that
 * different events do not share state.
 */
package ch.sysavik.app.navigation

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.network.ServiceLocator
import ch.sysavik.app.ui.screens.EventDetailScreen
import ch.sysavik.app.ui.viewmodel.EventDetailViewModel
import ch.sysavik.app.ui.viewmodel.EventDetailViewModelFactory
import ch.sysavik.app.ui.viewmodel.LanguageViewModel

class EventDetailRedirect(
    private val navController: NavHostController,
    private val languageViewModel: LanguageViewModel
) {

    @Composable
    fun AnimatedContentScope.EventDetailRedirectContent(backStackEntry: NavBackStackEntry) {
        val eventIdArg = backStackEntry.arguments?.getString("eventId")
        // Example: eventId "7" gives key "eventDetailVM_7"; a missing argument gives
        // "eventDetailVM_invalid", so every missing-argument entry shares one key.
        val viewModelKey = "eventDetailVM_${eventIdArg ?: "invalid"}"
        Log.d("EventDetailVM", "NavHost: eventIdArg: $eventIdArg, ViewModel key: $viewModelKey")

        val eventDetailViewModel: EventDetailViewModel = viewModel(
            key = viewModelKey,
            factory = EventDetailViewModelFactory(
                eventId = eventIdArg ?: "{eventId}",
                participationId = null,
                apiService = ServiceLocator.apiService,
                context = LocalContext.current
            )
        )

        // The raw placeholder text "{eventId}" is treated like a missing argument; a non-numeric
        // value such as "abc" still passes and reaches the screen as null.
        if (eventIdArg != null && eventIdArg != "{eventId}") {
            EventDetailScreen(
                eventId = eventIdArg.toIntOrNull(),
                participationId = null,
                navController = navController,
                eventDetailViewModel = eventDetailViewModel,
                languageViewModel = languageViewModel
            )
        } else {
            Log.w("EventDetailVM", "NavHost: eventIdArg ($eventIdArg) est invalide. Redirection vers l'accueil.")
            // Keying the effect on a constant runs the navigation once for this composition
            // instead of on every recomposition.
            LaunchedEffect(true) {
                navigateToEvents(navController)
            }
            Text("Redirection en cours...")
        }
    }
}
