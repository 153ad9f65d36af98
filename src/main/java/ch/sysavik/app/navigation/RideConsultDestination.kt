/*
 * Shows a ride's consultation screen once both the ride id argument and the current user id are
 * present. The view model is built from the shared Retrofit API service, the ride id and that user
 * id.
 */
package ch.sysavik.app.navigation

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.ui.screens.RideConsultScreen
import ch.sysavik.app.ui.viewmodel.RideConsultViewModel
import ch.sysavik.app.ui.viewmodel.RideConsultViewModelFactory
import ch.sysavik.app.utils.TokenProvider

internal class RideConsultDestination(
    private val tokenProvider: TokenProvider,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Without an idRides argument the composable returns early and renders nothing.
        val idRides = backStackEntry.arguments?.getString("idRides") ?: return
        val idSelf = tokenProvider.getUserId()
        Log.d("NavGraph", "Dans le composant de NavGraph - idSelf: $idSelf")

        // With an empty user id nothing is rendered and only an error is logged.
        if(!idSelf.isEmpty()) {
            val apiService = RetrofitInstance.apiService
            // idRides and idSelf reach the view model only when it is first created in this store
            // owner.
            val viewModel: RideConsultViewModel = viewModel(
                factory = RideConsultViewModelFactory(apiService, idRides, idSelf)
            )

            RideConsultScreen(
                rideId = idRides,
                viewModel = viewModel,
                navController = navController
            )
        } else {
            Log.e("NavGraph", "idSelf est vide")
        }
    }
}
