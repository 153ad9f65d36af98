/*
 * Renders the conversation for a context type and a numeric id taken from the back stack entry, or
 * a fallback text when these are absent. A ConversationViewModel comes from a factory fed with the
 * service locator's API service, and ConversationScreen receives it together with the
 * activity-scoped SharedMessagesViewModel.
 */
package ch.sysavik.app.navigation

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.network.ServiceLocator
import ch.sysavik.app.ui.screens.ConversationScreen
import ch.sysavik.app.ui.viewmodel.ConversationViewModel
import ch.sysavik.app.ui.viewmodel.ConversationViewModelFactory
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.SharedMessagesViewModel

internal class ConversationDestination(
    private val languageViewModel: LanguageViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val contextType = backStackEntry.arguments?.getString("contextType")
        // Bundle.getInt returns 0 for an absent key, so this is null only when the entry has no
        // argument bundle at all.
        val contextId = backStackEntry.arguments?.getInt("contextId")
        if (contextType != null && contextId != null) {
            val viewModelFactory = ConversationViewModelFactory(ServiceLocator.apiService)
            // This is scoped to the current view model store owner, and the factory runs only when
            // no instance exists there yet, so recompositions reuse the same view model.
            val viewModel: ConversationViewModel = viewModel(factory = viewModelFactory)
            // Resolved against the activity, so this is the instance that MainActivity and the
            // discussions screen share.
            val sharedMessagesViewModel: SharedMessagesViewModel = viewModel(LocalContext.current as ComponentActivity) // Utilisation du ViewModel partagé
            ConversationScreen(
                contextType = contextType,
                contextId = contextId,
                conversationViewModel = viewModel,
                sharedMessagesViewModel = sharedMessagesViewModel, // Passer le ViewModel partagé à ConversationScreen
                languageViewModel = languageViewModel,
                navController = navController
            )
        } else {
            // Reached when the context type or the whole bundle is missing; nothing is logged or
            // navigated.
            androidx.compose.material.Text("Conversation introuvable.")
        }
    }
}
