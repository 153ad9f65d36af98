/*
 * Wraps the discussion destination as a callable object. The navigation graph invokes it with the
 * transition scope and back-stack entry. It obtains a discussion view model built on the Retrofit
 * API service, then passes that, the navigation controller and the two view models injected at
 * construction to the discussion screen.
 */
package ch.sysavik.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.ui.screens.DiscussionScreen
import ch.sysavik.app.ui.viewmodel.DiscussionViewModel
import ch.sysavik.app.ui.viewmodel.DiscussionViewModelFactory
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.SharedMessagesViewModel

class DiscussionRoute(
    private val navController: NavHostController,
    private val sharedMessagesViewModel: SharedMessagesViewModel,
    private val languageViewModel: LanguageViewModel
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The factory is consulted only when the current ViewModelStoreOwner has no instance yet,
        // so recompositions reuse the same view model and its state.
        val discussionViewModel: DiscussionViewModel = viewModel(
            factory = DiscussionViewModelFactory(RetrofitInstance.apiService)
        )

        DiscussionScreen(
            navController = navController,
            sharedMessagesViewModel = sharedMessagesViewModel,
            languageViewModel = languageViewModel,
            discussionViewModel = discussionViewModel,
            )
    }
}
