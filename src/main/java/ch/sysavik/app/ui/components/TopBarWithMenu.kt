/*
 * Draws a purple top app bar whose title opens a dropdown of navigation routes, with a settings
 * button on the right, and provides a logout helper that resets navigation to the login screen.
 * Which routes the menu offers depends on whether a token provider reports a logged-in user. The
 * bar observes the navigation back stack to track the current route. When a pager is supplied, the
 * bar appears only on its first page.
 */
package ch.sysavik.app.ui.components

import android.app.Activity
import android.content.Context
import android.util.Log

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import ch.sysavik.app.R
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.utils.TokenProvider

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The optional pagerState and scope let a paged screen reuse the bar; scope is accepted but not
 * read here.
 */
@Composable
fun TopBarWithMenu(
    title : String, 
    selectedLanguage : Locale,
    navController: NavHostController,
    modifier: Modifier = Modifier,
    pagerState: PagerState? = null,
    scope: CoroutineScope? = null) {

    Log.d("TopBarWithMenu", "Affichée avec title = $title")

    val context = LocalContext.current
    val activity = context as? Activity // Cast du contexte en activité

    // With no pager the bar always shows; with a pager on page 1 or later, isVisible is false and
    // nothing is emitted at all.
    val isVisible = pagerState == null || pagerState.currentPage == 0

    // Remembered across recompositions: the title click sets it to true, and a dismiss or any item
    // click sets it back to false.
    var menuExpanded by remember { mutableStateOf(false) }

    // Récupération de la route actuelle
    var currentRoute by remember { mutableStateOf<String?>(null) }

    val isActivationScreen = currentRoute == "login" || currentRoute == "register"


    // Keyed on navController, so collection restarts only if a different controller is passed.
    // Each back stack change writes currentRoute, which stays null until the first emission.
    LaunchedEffect(navController) {
        navController.currentBackStackEntryFlow.collect { backStackEntry ->
            currentRoute = backStackEntry.destination.route
            Log.d("TopBarWithMenu", "Route actuelle : $currentRoute")
        }
    }


    // A null tokenProvider yields null here, and the comparison with true turns that into false,
    // so a missing provider counts as logged out. This is re-read on each recomposition.
    val isLoggedIn = RetrofitInstance.tokenProvider?.isUserLoggedIn() == true
    Log.d("TopBarWithMenu", "isLoggedIn= $isLoggedIn")

    // Each pair maps a localized label to a navigation route string; logged-in users get four
    // entries.
    val menuItems = if (isLoggedIn) {
        listOf(
            stringResource(id = R.string.circles) to "home/circles",
            stringResource(id = R.string.events) to "home/events",
            stringResource(id = R.string.rides) to "home/rides",
            stringResource(id = R.string.discussions) to "discussions"
        )
    } else {
        // Logged-out users only see the login and registration routes.
        listOf(
            stringResource(id = R.string.login) to "login",
            stringResource(id = R.string.sinscrire) to "register"
        )
    }
    Log.d("TopBarWithMenu", "menuItems = $menuItems")

    Log.d("TopBarWithMenu", "isVisible= $isVisible")

    if (isVisible) {
            TopAppBar(
                title = {
                    Box(contentAlignment = Alignment.TopStart) {
                        // The title itself is the menu's trigger; long titles are cut to one line
                        // with an ellipsis.
                        Text(
                            text = title,
                            modifier = Modifier
                                .clickable { menuExpanded = true }
                                .padding(4.dp),
                            color = Color.White,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,     // Force une seule ligne
                            style = MaterialTheme.typography.h6
                        )
                        // Placed in the same Box as the title, so the menu opens anchored at the
                        // title's top-start corner.
                        DropdownMenu(
                            expanded = menuExpanded,
                            onDismissRequest = { menuExpanded = false }
                        )
                        {
                            // The menu closes before it navigates, so it does not stay open over
                            // the new destination.
                            menuItems.forEach { (label, destination) ->
                                DropdownMenuItem(onClick = {
                                    menuExpanded = false
                                    navController.navigate(destination)
                                }) {
                                    Text(label)
                                }
                            }
                        }
                    }
                },
                modifier = modifier,
                actions = {
                    IconButton(onClick = { navController.navigate("settings") }) {
                        // The settings button navigates without popUpTo, so settings is pushed on
                        // top of the current back stack.
                        Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.settings), tint = Color.White)
                    }
                },
                backgroundColor = Color(0xFF6A1B9A)
            )
    }
}

/**
 * Unlike the settings route, login is reached here with popUpTo(0) inclusive, so pressing Back
 * afterwards cannot return to screens from the logged-in session.
 */
fun logout(context: Context, navController: NavHostController) {
    TokenProvider(context).clearToken() // Supprime le token
    navController.navigate("login") {  // Redirige vers Login
        popUpTo(0) { inclusive = true } // Vide toute la pile de navigation
    }
}
