/*
 * Builds the profile destination. Each invocation gets a profile view model backed by the service
 * locator's API service. It then renders the profile screen with the pager state and coroutine
 * scope supplied at construction. Logout is wired to the shared logout helper, using the stored
 * context and navigation controller.
 */
package ch.sysavik.app.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.network.ServiceLocator
import ch.sysavik.app.ui.components.logout
import ch.sysavik.app.ui.screens.ProfileScreen
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.ProfileViewModel
import ch.sysavik.app.ui.viewmodel.ProfileViewModelFactory
import kotlinx.coroutines.CoroutineScope

class ProfileRoute(
    private val navController: NavHostController,
    private val languageViewModel: LanguageViewModel,
    private val pagerState: PagerState,
    private val scope: CoroutineScope,
    private val context: Context
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // This is scoped to the current ViewModelStoreOwner, and the factory runs only on first
        // creation, so profile state survives recomposition.
        val profileViewModel: ProfileViewModel = viewModel(
            factory = ProfileViewModelFactory(ServiceLocator.apiService)
        )

        // The logout lambda captures the context given to the constructor, not one read from the
        // composition.
        ProfileScreen(
            navController = navController,
            languageViewModel = languageViewModel,
            profileViewModel = profileViewModel,
            pagerState = pagerState,
            scope = scope,
            onLogout = { logout(context, navController) }
        )
    }
}
