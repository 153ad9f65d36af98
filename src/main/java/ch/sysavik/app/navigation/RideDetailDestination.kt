/*
 * Renders a ride's details from the driver id, passenger id and search type route arguments. It
 * uses the API service, current user id, nav controller and language view model given at
 * construction. The search type string is parsed into SearchType before the view model and screen
 * are built.
 */
package ch.sysavik.app.navigation

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.data.model.SearchType
import ch.sysavik.app.network.ApiService
import ch.sysavik.app.ui.screens.RideDetailScreen
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.RideDetailViewModel
import ch.sysavik.app.ui.viewmodel.RideDetailViewModelFactory

internal class RideDetailDestination(
    private val apiService: ApiService,
    private val idSelf: String,
    private val navController: NavHostController,
    private val languageViewModel: LanguageViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {

        // Missing ids become empty strings and go unchanged to both the factory and the screen.
        val idDriver = backStackEntry.arguments?.getString("idDriver") ?: ""
        val idPassenger = backStackEntry.arguments?.getString("idPassenger") ?: ""
        val searchTypeString = backStackEntry.arguments?.getString("searchType") ?: ""
        
        // Fallback sécurisé pour éviter IllegalArgumentException
        val searchType = try {
            // valueOf needs the exact, case-sensitive constant name, so an empty string from a
            // missing argument also lands in the catch.
            SearchType.valueOf(searchTypeString)
        } catch (e: IllegalArgumentException) {
            Log.e("NavGraph", "Valeur searchType invalide: '$searchTypeString', fallback vers PASSENGER_LOOKING_FOR_DRIVER")
            SearchType.PASSENGER_LOOKING_FOR_DRIVER // Valeur par défaut sécurisée
        }

        // This logs the raw string rather than the parsed value, so when the fallback is used the
        // original input still shows here.
        Log.d("NavGraph", "rideDetail arguments: idDriver='$idDriver', idPassenger='$idPassenger', searchType='$searchTypeString'")
        
        val viewModel: RideDetailViewModel = viewModel(
            factory = RideDetailViewModelFactory(apiService, idDriver, idPassenger, idSelf)
        )
        RideDetailScreen(idDriver, idPassenger, searchType, viewModel, navController, languageViewModel)
    }
}
