/*
 * Shows the signed-in user's profile as an editable form and reacts to the profile view model's
 * state. The screen collects the view model's `uiState` and the selected language as Compose
 * state, and it starts `loadProfile()` once when the screen first enters composition. The `when`
 * on the state then shows one of three things: a spinner, an error message, or the form. On
 * success, each field is seeded from the loaded data into remembered `MutableState` holders. Those
 * same holders go to the per-field items and to `actionsItem`, so the field items and the actions
 * share one source of values.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.compose.runtime.collectAsState

import ch.sysavik.app.R
import ch.sysavik.app.network.EventRetrofitInstance
import ch.sysavik.app.ui.components.BlablaButton
import ch.sysavik.app.ui.components.ScreenContainer
import ch.sysavik.app.ui.components.TopBarWithMenu
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.ProfileUiState
import ch.sysavik.app.ui.viewmodel.ProfileViewModel
import ch.sysavik.app.ui.viewmodel.ProfileViewModelFactory
import kotlinx.coroutines.CoroutineScope

/**
 * Both view models default to `viewModel()`, and the profile one is built through a factory around
 * `EventRetrofitInstance.apiService`. `pagerState`, `scope` and `onLogout` have no defaults and
 * come after defaulted parameters, so callers must pass them by name. This screen only forwards
 * `pagerState` and `scope` to `ScreenContainer`.
 */
@Composable
fun ProfileScreen(
    navController: NavHostController,
    languageViewModel: LanguageViewModel = viewModel(),
    profileViewModel: ProfileViewModel = viewModel(
        factory = ProfileViewModelFactory(
            EventRetrofitInstance.apiService
        )
    ),
    pagerState: PagerState,
    scope: CoroutineScope,
    onLogout: () -> Unit
) {
    // Recuperation des etats de l'UI et de la langue de l'interface
    val uiState by profileViewModel.uiState.collectAsState()
    // `collectAsState` recomposes the screen when the language changes, so the top bar receives
    // the new locale without reloading the profile.
    val locale by languageViewModel.selectedLanguage.collectAsState()

    // Lancement du chargement initial du profil utilisateur
    LaunchedEffect(Unit) { profileViewModel.loadProfile() }

    // Structure principale de l'ecran
    Box(
        Modifier
            .fillMaxSize()
            .padding(
                top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            )
            .imePadding()
    ) {
        // Fond d'ecran de profil
        Image(
            painter = painterResource(R.drawable.profile_background),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()),
            contentScale = ContentScale.Crop
        )
        // Barre superieure
            TopBarWithMenu(
                title = stringResource(R.string.profile),
                selectedLanguage = locale,
                navController = navController
            )
        // Conteneur principal de l'ecran
            ScreenContainer(
                languageViewModel = languageViewModel,
                navController = navController,
                pagerState = pagerState,
                scope = scope,
                userLocation = stringResource(R.string.profile),
            ) {
            // Binding `uiState` to a local `val` lets each branch smart-cast it and read
            // `state.message` or `state.data`, which the delegated property alone would not allow.
            when (val state = uiState) {
                is ProfileUiState.Loading -> Box(Modifier.fillMaxSize()) {
                    // The full-size `Box` gives the spinner an area to centre in, inside the
                    // container's content.
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                }

                is ProfileUiState.Error -> Text(
                    text = state.message,
                    color = MaterialTheme.colors.error,
                    modifier = Modifier.padding(16.dp)
                )

                is ProfileUiState.Success -> {
                    // Every form field below takes its starting value from this loaded profile.
                    val data = state.data

                    // Etats pour les champs du formulaire
                    val email = remember { mutableStateOf(data.email) }
                    // These `remember` calls have no keys, so they seed from `data` only when the
                    // `Success` branch enters composition. A later `Success` with different data
                    // leaves the user's edits in place. If the state passes through `Loading` or
                    // `Error`, the branch leaves composition, and the next `Success` seeds the
                    // fields again.
                    val pseudo = remember { mutableStateOf(data.pseudo) }
                    // Both password fields start empty and are never filled from the loaded
                    // profile.
                    val password = remember { mutableStateOf("") }
                    // The confirmation field is kept separate from the password so the actions can
                    // compare the two values.
                    val confirmPassword = remember { mutableStateOf("") }
                    // A null address from the profile shows up as an empty field. For example,
                    // `data.address == null` gives `""` here.
                    val address = remember { mutableStateOf(data.address ?: "") }

                    // Structure formulaire dans une colonne
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().imePadding(),
                        // Spacing and padding pour la colonne
                        contentPadding = PaddingValues(
                            start = 25.dp, top = 25.dp, end = 16.dp,
                            bottom = WindowInsets.navigationBars.asPaddingValues()
                                .calculateBottomPadding()
                        ),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        content = {
                            // Bloc d'email
                            item { emailItem(email) }
                            // Bloc de pseudo
                            item { pseudoItem(pseudo) }
                            // Bloc de mot de passe
                            item { passwordItem(password) }
                            // Bloc de confirmation du mot de passe
                            item { confirmPasswordItem(confirmPassword) }
                            // Bloc d'adresse
                            item { addressItem(address) }
                            // Bloc d'erreur
                            item {
                                (uiState as? ProfileUiState.Success)?.errors?.forEach { error ->
                                    Text(
                                        text = error,
                                        color = MaterialTheme.colors.error
                                    )
                                }
                            }
                            // Bloc d'action
                            item {
                                // The helper receives the `MutableState` holders themselves, not
                                // their current strings. Reading `.value` when an action runs
                                // therefore sees the latest edits. `this@ScreenContainer` passes
                                // on the receiver scope of the container's content lambda.
                                actionsItem(
                                    profileViewModel,
                                    this@ScreenContainer,
                                    email,
                                    pseudo,
                                    password,
                                    confirmPassword,
                                    address
                                )
                            }
                            // Bloc de déconnexion
                            item {
                                // Logout goes straight to the caller's `onLogout` callback; this
                                // screen does not involve the profile view model in it.
                                BlablaButton(onClick = onLogout, text = stringResource(R.string.logout))
                            }
                        })
                }
            }
        }
    }
}
