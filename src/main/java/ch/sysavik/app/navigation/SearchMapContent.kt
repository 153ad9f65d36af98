/*
 * Turns the route arguments into the inputs of SearchMapScreen. It reads eventId, participationId
 * and the search type name, and maps that name to a SearchType. It creates the event detail and
 * language view models scoped to this back stack entry. The current user comes from the
 * AuthViewModel passed in at construction.
 */
package ch.sysavik.app.navigation

import android.content.Context
import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.data.model.SearchType
import ch.sysavik.app.network.ServiceLocator
import ch.sysavik.app.ui.screens.SearchMapScreen
import ch.sysavik.app.ui.viewmodel.AuthViewModel
import ch.sysavik.app.ui.viewmodel.EventDetailViewModel
import ch.sysavik.app.ui.viewmodel.EventDetailViewModelFactory
import ch.sysavik.app.ui.viewmodel.LanguageViewModel

class SearchMapContent(
    private val context: Context,
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.SearchMapContent(backStackEntry: NavBackStackEntry) {
        // Both identifiers are required: if either argument is absent, the non-null assertion
        // throws a NullPointerException. Unlike the other destinations, they stay strings and are
        // passed on unparsed.
        val eventId = backStackEntry.arguments?.getString("eventId")!!
        val participationId = backStackEntry.arguments?.getString("participationId")!!
        val searchTypeArg = backStackEntry.arguments?.getString("searchType")

        Log.d("NavGraph", "Dans le composant de NavGraph - eventId: $eventId")
        Log.d("NavGraph", "Dans le composant de NavGraph - participationId: $participationId")
        Log.d("NavGraph", "Dans le composant de NavGraph - searchTypeArg: $searchTypeArg")

        // Only the two exact enum names are recognised; null, other spellings or lowercase names
        // fall back to PASSENGER_LOOKING_FOR_DRIVER after a warning.
        val searchType = when (searchTypeArg) {
            "DRIVER_LOOKING_FOR_PASSENGERS" -> SearchType.DRIVER_LOOKING_FOR_PASSENGERS
            "PASSENGER_LOOKING_FOR_DRIVER" -> SearchType.PASSENGER_LOOKING_FOR_DRIVER
            else -> {
                Log.w("NavGraph", "SearchType inconnu: $searchTypeArg, fallback utilisé.")
                SearchType.PASSENGER_LOOKING_FOR_DRIVER // Valeur par défaut
            }
        }

        val factory = EventDetailViewModelFactory(
            eventId = eventId,
            participationId = participationId,
            apiService = ServiceLocator.apiService,
            context = context
        )

        // Scoping to the back stack entry ties the view model to this destination, so it survives
        // recomposition and is cleared when the entry leaves the back stack.
        val eventDetailViewModel: EventDetailViewModel = viewModel(
            viewModelStoreOwner = backStackEntry,
            factory = factory
        )

        val languageViewModel: LanguageViewModel = viewModel(
            viewModelStoreOwner = backStackEntry
            // Sans factory : la factory par défaut du backStackEntry est utilisée
        )

        SearchMapScreen(
            eventId = eventId,
            participationId = participationId,
            currentUserId = authViewModel.getUserId(),
            navController = navController,
            eventViewModel = eventDetailViewModel,
            languageViewModel = languageViewModel,
            searchType = searchType
        )
    }
}
