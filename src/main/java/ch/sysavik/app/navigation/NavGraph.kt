/*
 * Builds the app's Compose navigation graph: a single NavHost maps route strings to destination
 * helpers, which are called with the composable scope and the back stack entry. The view models,
 * pager state, coroutine scope and token provider that NavGraph receives are passed down to those
 * helpers, so all screens share the same instances. Routes that declare navArguments get typed
 * values, while routes without a list get their path segments as strings. The two helpers at the
 * end read and remove the "authToken" key in the "auth" shared preferences, so login state here
 * means only whether that key holds a value.
 */
package ch.sysavik.app.navigation

import android.content.Context
import android.util.Log
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import ch.sysavik.app.MainScreen
import ch.sysavik.app.network.EventRetrofitInstance
import ch.sysavik.app.ui.viewmodel.AuthViewModel
import ch.sysavik.app.ui.viewmodel.CircleViewModel
import ch.sysavik.app.ui.viewmodel.HomeViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.RidesViewModel
import ch.sysavik.app.ui.viewmodel.SharedMessagesViewModel
import ch.sysavik.app.utils.TokenProvider
import kotlinx.coroutines.CoroutineScope

// Route pour la Search Map avec paramètres
const val SEARCH_MAP_ROUTE = "searchMap"

@Composable
fun NavGraph(
    navController: NavHostController, // Contrôleur de navigation
    startDestination: String, // Destination de départ
    sharedMessagesViewModel: SharedMessagesViewModel, // ViewModel pour les messages partagés
    pagerState: PagerState, // État du pager
    scope: CoroutineScope, // Scope de coroutine
    homeViewModel: HomeViewModel,
    circleViewModel: CircleViewModel,
    ridesViewModel: RidesViewModel,
    languageViewModel: LanguageViewModel,
    tokenProvider: TokenProvider,
    authViewModel: AuthViewModel
) {
    val context = LocalContext.current // Contexte local

    // Read once each time NavGraph composes and passed only to the ride detail destination, so
    // that screen sees the user id from the last composition.
    val idSelf = tokenProvider.getUserId()

    Log.d("NavGraph", "Dans NavGraph - idSelf: $idSelf")

    // Création de l'instance ApiService
    val apiService = EventRetrofitInstance.apiService

    // Langue sélectionnée dans LanguageViewModel
    val selectedLanguage by languageViewModel.selectedLanguage.collectAsState()

    Log.d("NavGraph", "Current startDestination: $startDestination")
    Log.d("NavGraph", "Dans NavGraph: context = $context")

    // startDestination must match one of the route patterns registered below, or the host has
    // nothing to show at start.
    NavHost(navController = navController, startDestination = startDestination) {
        // Logs when the graph builder lambda runs, not on each navigation.
        Log.d("NavGraph", "Dans NavGraph: startDestination = $startDestination")



        // contextId is declared as IntType, so a path segment that is not numeric does not match
        // this route.
        composable("conversation/{contextType}/{contextId}", arguments = listOf(
            navArgument("contextType") { type = NavType.StringType },
            navArgument("contextId") { type = NavType.IntType }
        )) {
            ConversationDestination(languageViewModel, navController)(this, it)
        }

        // No arguments are declared here, so circleId, circleName and isAdmin all reach the
        // destination as strings.
        composable("members/{circleId}/{circleName}/{isAdmin}") {
            CircleMembersDestination(languageViewModel, navController)(this, it)
        }

        composable("galaxy/{idCircle}", arguments = listOf(
            navArgument("idCircle") { type = NavType.IntType }
        )) {
            GalaxyDestination(languageViewModel, navController)(this, it)
        }



        // Renders no content, so navigating here shows an empty screen.
        composable("loading_route") {

        }

        composable("login") {
            LoginScreenDestination(authViewModel, navController, pagerState, languageViewModel)(this, it)
        }
        composable("home/circles") {
            MainScreenFirstPage(navController, homeViewModel, circleViewModel, ridesViewModel, languageViewModel, tokenProvider, authViewModel)(this, it)
        }
        composable("home/events") {
            MainScreenSecondPage(navController, homeViewModel, circleViewModel, ridesViewModel, languageViewModel, tokenProvider, authViewModel)(this, it)
        }
        // Unlike the two routes above, this one calls MainScreen directly, passing 2 next to the
        // shared view models and the token provider.
        composable("home/rides") {
            MainScreen(navController, homeViewModel, circleViewModel, ridesViewModel, languageViewModel, tokenProvider, 2, authViewModel)
        }

        composable("settings"){
            SettingsRoute(navController)(this, it)
        }


        composable("register") {
            RegisterRoute(selectedLanguage,navController, languageViewModel)(this, it)
        }
        composable("discussions") {
            DiscussionRoute(navController, sharedMessagesViewModel, languageViewModel)(this, it)
        }
        composable("profile") {
            ProfileRoute(navController, languageViewModel, pagerState, scope, context)(this, it)
        }
        // A path with only an eventId matches this pattern and goes to the redirect helper, while
        // a second segment selects the route below.
        composable("eventDetail/{eventId}", arguments = listOf(
            navArgument("eventId") { type = NavType.StringType }
        )) { backStackEntry ->
            with(EventDetailRedirect(navController, languageViewModel)) { EventDetailRedirectContent(backStackEntry) }
        }
        // participationId is declared nullable with a null default, but as a path segment it still
        // has to be present for this pattern to match.
        composable("eventDetail/{eventId}/{participationId}", arguments = listOf(
            navArgument("eventId") { type = NavType.StringType },
            navArgument("participationId") { type = NavType.StringType; nullable = true; defaultValue = null }
        )){backStackEntry ->
            with(EventDetailContent(navController, languageViewModel)) { EventDetailContent(backStackEntry) }
        }

        composable("participate/{eventId}") { backStackEntry ->
            with(ParticipationContent(navController, languageViewModel, selectedLanguage)) { ParticipationContent(backStackEntry) }
        }

        // Route pour la Search Map avec participationId obligatoire
        composable(
            "searchMap/{searchType}/{eventId}/{participationId}",
            arguments = listOf(
                navArgument("searchType") { type = NavType.StringType },
                navArgument("eventId") { type = NavType.StringType },
                navArgument("participationId") { type = NavType.StringType; nullable = false } // participationId obligatoire
            )
        ) {
            // Needs all three segments, because participationId is declared non-nullable. This is
            // the only route that also receives the Android context and the auth view model.
            with(SearchMapContent(context, authViewModel, navController)) { SearchMapContent(it) }
        }

        composable("rideDetail/{idDriver}/{idPassenger}/{searchType}", arguments = listOf(
            navArgument("idDriver"){ type = NavType.StringType },
            navArgument("idPassenger") { type = NavType.StringType },
            navArgument("searchType") { type = NavType.StringType }
        )){
            // apiService and idSelf are captured from the enclosing composable rather than read
            // from the back stack entry.
            RideDetailDestination(apiService, idSelf, navController, languageViewModel)(this, it)
        }

        // idRides has no declared type, so it arrives as a string.
        composable("rideConsult/{idRides}") {
            RideConsultDestination(tokenProvider, navController)(this, it)
        }



    }
}

// Vérifie l'état de connexion via le token stocké dans les préférences
fun isUserLoggedIn(context: Context): Boolean {
    val sharedPreferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE)
    val token = sharedPreferences.getString("authToken", null)
    // Logs only whether a token exists, never its value.
    Log.d("NavGraph", "isUserLoggedIn: Token found: ${token != null}")
    // Only the presence of the key is checked; nothing here looks at the token's content or
    // expiry.
    return token != null
}

// Efface le token d'authentification des préférences
fun clearAuthToken(context: Context) {
    val sharedPreferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE)
    val editor = sharedPreferences.edit()
    editor.remove("authToken")
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // following isUserLoggedIn call in the same process already returns false.
    editor.apply()
}
