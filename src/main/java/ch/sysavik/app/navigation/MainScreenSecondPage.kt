/*
 * Renders MainScreen as a navigation destination, passing on all seven properties it holds; the
 * scope and back stack entry it receives go unused.
 */
package ch.sysavik.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ch.sysavik.app.MainScreen
import ch.sysavik.app.ui.viewmodel.AuthViewModel
import ch.sysavik.app.ui.viewmodel.CircleViewModel
import ch.sysavik.app.ui.viewmodel.HomeViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.RidesViewModel
import ch.sysavik.app.utils.TokenProvider

class MainScreenSecondPage(val navController: NavHostController, val homeViewModel: HomeViewModel, val circleViewModel: CircleViewModel, val ridesViewModel: RidesViewModel, val languageViewModel: LanguageViewModel, private val tokenProvider: TokenProvider,private val authViewModel: AuthViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The literal 1 is the only argument that differs from MainScreenFirstPage, which passes 0
        // in this position.
        MainScreen(navController, homeViewModel, circleViewModel, ridesViewModel, languageViewModel, tokenProvider, 1, authViewModel)
    }
}
