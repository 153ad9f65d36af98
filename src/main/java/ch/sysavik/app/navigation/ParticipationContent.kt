/*
 * Builds a ParticipationViewModel from the shared API service and token provider. It shows
 * ParticipationScreen for the event named in the route, passing the selected locale in its string
 * form.
 */
package ch.sysavik.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.network.ServiceLocator
import ch.sysavik.app.ui.screens.ParticipationScreen
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.ParticipationViewModel
import ch.sysavik.app.ui.viewmodel.ParticipationViewModelFactory
import java.util.Locale

class ParticipationContent(
    private val navController: NavHostController,
    private val languageViewModel: LanguageViewModel,
    private val selectedLanguage: Locale
) {

    @Composable
    fun AnimatedContentScope.ParticipationContent(backStackEntry: NavBackStackEntry) {
        // A missing or non-numeric eventId becomes null; for example "12" gives 12 and "x" gives
        // null.
        val eventId = backStackEntry.arguments?.getString("eventId")?.toIntOrNull()

        val participationViewModel: ParticipationViewModel = viewModel(
            factory = ParticipationViewModelFactory(
                apiService = ServiceLocator.apiService,
                tokenProvider = ServiceLocator.tokenProvider
            )
        )

        // When eventId is null nothing is drawn, so the destination renders empty while the view
        // model created above still exists.
        eventId?.let {
            ParticipationScreen(
                eventId = it,
                navController = navController,
                participationViewModel = participationViewModel,
                languageViewModel = languageViewModel,
                selectedLanguage = selectedLanguage.toString()
            )
        }
    }
}
