/*
 * Runs the single activity and the main pager screen. onCreate installs the splash screen, gives a
 * TokenProvider to RetrofitInstance, applies the saved language and builds the repositories and
 * ViewModel factories before composing any UI. Inside setContent, the composition creates the
 * ViewModels, starts auth initialization and derives the NavGraph start route from AuthState. Each
 * language chosen in LanguageViewModel is written back into TokenProvider. The language stored in
 * "app_preferences" is applied twice, first to the base context in attachBaseContext and then to
 * the resources in onCreate. MainScreen is a three-page horizontal pager with circle, home and
 * rides pages.
 */
package ch.sysavik.app

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import ch.sysavik.app.data.repository.CircleRepository
import ch.sysavik.app.data.repository.RidesRepository
import ch.sysavik.app.navigation.NavGraph
import ch.sysavik.app.network.EventRetrofitInstance
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.ui.screens.CircleScreen
import ch.sysavik.app.ui.screens.HomeScreen
import ch.sysavik.app.ui.screens.RidesScreen
import ch.sysavik.app.ui.theme.SysavikTheme
import ch.sysavik.app.ui.viewmodel.AuthState
import ch.sysavik.app.ui.viewmodel.AuthViewModel
import ch.sysavik.app.ui.viewmodel.CircleViewModel
import ch.sysavik.app.ui.viewmodel.CircleViewModelFactory
import ch.sysavik.app.ui.viewmodel.HomeViewModel
import ch.sysavik.app.ui.viewmodel.HomeViewModelFactory
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.ParticipationViewModel
import ch.sysavik.app.ui.viewmodel.ParticipationViewModelFactory
import ch.sysavik.app.ui.viewmodel.RidesViewModel
import ch.sysavik.app.ui.viewmodel.RidesViewModelFactory
import ch.sysavik.app.ui.viewmodel.SharedMessagesViewModel
import ch.sysavik.app.utils.LocaleContextWrapper
import ch.sysavik.app.utils.LocalizedApp
import ch.sysavik.app.utils.TokenProvider
import java.util.Locale

/**
 * A full-size column holds the pager, and weight(1f) gives the pager all of the column's height.
 * Every page receives the same pager state and coroutine scope.
 */
@Composable
fun MainScreen(
    navController: NavHostController,
    homeViewModel: HomeViewModel,
    circleViewModel: CircleViewModel,
    ridesViewModel: RidesViewModel,
    languageViewModel: LanguageViewModel,
    tokenProvider: TokenProvider,
    initialPage: Int = 1,
    authViewModel: AuthViewModel
) {
    // pageCount is fixed at 3 to match the three when branches below. initialPage is read only
    // when the state is first remembered, so the default of 1 opens on the home page.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { 3 })
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f)
        ) { page ->
            when (page) {
                0 -> {
                    // Collecting the flow as state makes this page recompose when the selected
                    // Locale changes. The Locale is passed on as its toString() text.
                    val currentLang = languageViewModel.selectedLanguage.collectAsState().value.toString()
                    // This is true only while page 0 is the pager's current page, and false while
                    // it is shown as a neighbour during a swipe.
                    val isCurrentPage = pagerState.currentPage == 0
                    CircleScreen(
                        circleViewModel,
                        selectedLanguage = currentLang,
                        languageViewModel = languageViewModel,
                        navController = navController,
                        isPagerEnabled = isCurrentPage,
                        pagerState = pagerState,
                        scope = coroutineScope
                    )
                }
                1 -> {
                    HomeScreen(
                        homeViewModel,
                        languageViewModel = languageViewModel,
                        navController = navController,
                        pagerState = pagerState,
                        scope = coroutineScope
                    )
                }
                2 -> {
                    val currentLang = languageViewModel.selectedLanguage.collectAsState().value.toString()
                    RidesScreen(
                        ridesViewModel,
                        languageViewModel,
                        navController,
                        currentLang,
                        pagerState = pagerState,
                        scope = coroutineScope
                    )
                }
            }
        }
    }
}

/**
 * The activity owns the TokenProvider and shares it with Retrofit, the repositories, the auth
 * factory and NavGraph.
 */
class MainActivity : ComponentActivity() {
    /**
     * This is assigned at the start of onCreate. attachBaseContext runs earlier, so it reads the
     * preferences directly.
     */
    private lateinit var tokenProvider: TokenProvider
    val sharedMessagesViewModel: SharedMessagesViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen API requires this call before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // Initialisation propre
        tokenProvider = TokenProvider(this)
        // RetrofitInstance gets the same provider instance that the repositories and the auth
        // factory below receive.
        RetrofitInstance.initTokenProvider(tokenProvider)
        Log.d("MainActivity", "✅ Retrofit reconfiguré avec langue: ${tokenProvider.getLanguage()}")
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        enableEdgeToEdge()
        // This runs before setContent, so the resource configuration already holds the saved
        // locale when the UI is first composed.
        applyLanguageConfiguration()


        // Préparer les dépendances pour les ViewModels (sans composable)
        val apiService = EventRetrofitInstance.apiService
        // The factories are built once per onCreate and are only consulted when the ViewModel
        // store has no instance yet. All of them share one apiService.
        val homeVMFactory = HomeViewModelFactory(apiService, context = this)

        val circleRepository = CircleRepository(apiService, tokenProvider)
        val circleVMFactory = CircleViewModelFactory(circleRepository)
        val ridesRepository = RidesRepository(apiService, tokenProvider)
        val ridesFactory = RidesViewModelFactory(ridesRepository)



        setContent {
            LocalizedApp {


                SysavikTheme {
                    // Création et observation de l'état du ViewModel Auth
                    val navController = rememberNavController()

                    // A new factory object is made on each recomposition, but viewModel() uses it
                    // only when no AuthViewModel exists in the store yet, so the same instance
                    // survives.
                    val authFactory = AuthViewModelFactory(tokenProvider)
                    val authViewModel: AuthViewModel = viewModel(factory = authFactory)
                    val authState by authViewModel.authState.collectAsState()
                    val sharedMessagesViewModel: SharedMessagesViewModel = viewModel()


                    // Initialiser l'état d'authentification au lancement de l'activité
                    LaunchedEffect(authViewModel) {
                        // The effect is keyed on the ViewModel instance, so initialize runs when
                        // this enters composition and again only if that instance changes.
                        authViewModel.initialize()
                    }

                    // Logique pour déterminer la route de départ en fonction de l'état d'authentification
                    val startRoute = remember(authState) {
                        // The when has no else branch, so a new AuthState case will not compile
                        // until it gets a route here. For example, Loading gives "loading_route";
                        // when the state becomes Authenticated, the remember key changes and
                        // startDestination becomes "home/events".
                        when (authState) {
                            AuthState.Loading -> "loading_route"
                            AuthState.Authenticated -> "home/events"
                            AuthState.Unauthenticated -> "login"
                        }
                    }

                    // This single pager state starts on the middle page and is handed to NavGraph.
                    val pagerState = rememberPagerState(initialPage = 1, pageCount = { 3 })
                    val coroutineScope = rememberCoroutineScope()
                    val homeViewModel: HomeViewModel = viewModel(factory = homeVMFactory)

                    val circleViewModel: CircleViewModel = viewModel(factory = circleVMFactory)
                    val ridesViewModel: RidesViewModel = viewModel(factory = ridesFactory)
                    // Intégrer ParticipationViewModel
                    val participationFactory = ParticipationViewModelFactory(apiService, tokenProvider)
                    val participationViewModel: ParticipationViewModel = viewModel(factory = participationFactory)
                    val languageViewModel: LanguageViewModel = viewModel()
                    val selectedLocale by languageViewModel.selectedLanguage.collectAsState()

                    // Le LaunchedEffect écoute les changements de selectedLocale
                    LaunchedEffect(selectedLocale) {
                        // The effect also runs on first composition with the initial Locale, so
                        // TokenProvider is set even before the user changes the language.
                        val newLanguage = selectedLocale.language
                        tokenProvider.setLanguage(newLanguage)
                    }
                    // NavGraph is called again with a new startDestination whenever authState
                    // changes.
                    NavGraph(
                        navController = navController,
                        startDestination = startRoute,
                        sharedMessagesViewModel = sharedMessagesViewModel,
                        pagerState = pagerState,
                        scope = coroutineScope,
                        homeViewModel = homeViewModel,
                        circleViewModel = circleViewModel,
                        ridesViewModel = ridesViewModel,
                        languageViewModel = languageViewModel,
                        tokenProvider = tokenProvider, // Use the instance property
                        authViewModel = authViewModel // Pass the AuthViewModel to NavGraph
                    )
                }
            }
        }
    }

    /**
     * This runs before onCreate. When the key is absent, the device language is used, for example
     * "de" on a German device. "fr" is used only when newBase is null or the stored value is null.
     */
    override fun attachBaseContext(newBase: Context?) {
        val sharedPreferences = newBase?.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
        val selectedLanguage = sharedPreferences?.getString("selected_language", Locale.getDefault().language) ?: "fr"
        val locale = Locale(selectedLanguage)
        // A blank Configuration carries only the locale, so createConfigurationContext overrides
        // just that field and leaves the rest of newBase's configuration as it is.
        val config = Configuration()
        config.setLocale(locale)

        val context = newBase?.createConfigurationContext(config)
        // When newBase is null, the null itself is passed on to the superclass.
        super.attachBaseContext(context ?: newBase)
    }
    /**
     * Here an absent preference defaults to "fr" rather than to the device language. The method
     * sets the process-wide default locale and then writes a locale-updated configuration into the
     * base context's resources.
     */
    private fun applyLanguageConfiguration() {
        val sharedPreferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
        val selectedLanguage = sharedPreferences.getString("selected_language", "fr") ?: "fr"

        Log.d("MainActivity", "Applying language configuration: $selectedLanguage")

        // Configurer la locale par défaut
        val locale = Locale(selectedLanguage)
        // This changes the default for the whole process, including formatting done through
        // Locale.getDefault().
        Locale.setDefault(locale)

        // Mettre à jour la configuration
        val config = Configuration(resources.configuration)
        config.setLocale(locale)

        // Appliquer la configuration
        val context = baseContext.createConfigurationContext(config)
        val wrappedContext = LocaleContextWrapper.wrap(context, locale)

        // The configuration written back comes from the wrapped context's resources, combined with
        // the base context's own display metrics.
        baseContext.resources.updateConfiguration(
            wrappedContext.resources.configuration,
            baseContext.resources.displayMetrics
        )
    }
}
