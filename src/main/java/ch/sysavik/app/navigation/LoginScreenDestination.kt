/*
 * Adapts LoginScreen into a navigation destination; the animation scope and back stack entry it
 * receives go unused. It builds two remembered callbacks, one for a successful login and one for
 * opening the register route.
 */
package ch.sysavik.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ch.sysavik.app.ui.screens.LoginScreen
import ch.sysavik.app.ui.viewmodel.AuthViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel

class LoginScreenDestination(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
    private val pagerState: PagerState,
    private val languageViewModel: LanguageViewModel,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Keyed on the view model and controller, so the same lambda is kept across recompositions
        // until either of them changes.
        val onLoginSuccess = remember(authViewModel, navController) {
            { token: String ->
                authViewModel.onLoginSuccess(token)
                navController.navigate(Routes.Events) {
                    // Popping login inclusively removes it from the back stack, so pressing back
                    // on events cannot return to the login form.
                    popUpTo("login") { inclusive = true }
                }
            }
        }
        val onRegister = remember(navController) { {
            navController.navigate("register")
        } }

        LoginScreen(onLoginSuccess, onRegister, navController, pagerState, languageViewModel)
    }
}
