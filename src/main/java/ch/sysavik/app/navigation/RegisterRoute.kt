/*
 * Renders the register screen and routes both of its outcomes to the login destination, handing
 * over the chosen locale in its string form.
 */
package ch.sysavik.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.ui.screens.RegisterScreen
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import java.util.Locale

class RegisterRoute(
    private val selectedLanguage: Locale,
    private val navController: NavHostController,
    private val languageViewModel: LanguageViewModel
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {

        RegisterScreen(
            selectedLanguage = "$selectedLanguage",
            onNavigateToLogin = {
                navController.navigate("login")
            },
            onRegisterSuccess = {
                navController.navigate("login") {
                    // Dropping register from the back stack after a successful sign-up means Back
                    // from login does not reopen the form. The plain login link keeps register on
                    // the stack.
                    popUpTo("register") { inclusive = true }
                }
            },
            navController = navController,
            languageViewModel = languageViewModel,
        )
    }
}
