package ch.sysavik.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController

import ch.sysavik.app.data.repository.CircleRepository
import ch.sysavik.app.network.EventRetrofitInstance
import ch.sysavik.app.ui.screens.CircleScreen
import ch.sysavik.app.ui.screens.HomeScreen
import ch.sysavik.app.ui.screens.RidesScreen
import ch.sysavik.app.ui.viewmodel.AuthViewModel
import ch.sysavik.app.ui.viewmodel.CircleViewModel
import ch.sysavik.app.ui.viewmodel.HomeViewModel
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.ui.viewmodel.RidesViewModel
import ch.sysavik.app.utils.TokenProvider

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
    // Three pages: 0 circles, 1 home, 2 rides. initialPage defaults to 1, so the pager opens on
    // home with a neighbour on each side.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { 3 })
    // Every page gets this scope so screens can animate the shared pagerState. The scope lives as
    // long as this composable.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    val eventApiService = EventRetrofitInstance.apiService
    val eventRepository = CircleRepository(
        eventApiService = eventApiService,
        tokenProvider = tokenProvider
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the pager the Column's remaining height instead of leaving its pages
        // unbounded.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f)
        ) { page ->
            when (page) {
                0 -> {
                    // Language is collected inside the page lambda, so a change recomposes only
                    // the page that reads it. HomeScreen gets the view model instead.
                    val currentLang = languageViewModel.selectedLanguage.collectAsState().value.toString()
                    // currentPage is the page nearest the snap position, so this can turn true
                    // mid-swipe, before scrolling settles.
                    val isCurrentPage = pagerState.currentPage == 0
                    CircleScreen(
                        circleViewModel,
                        currentLang = currentLang,
                        languageViewModel = languageViewModel,
                        navController = navController,
                        isCurrentPage = isCurrentPage,
                        pagerState = pagerState,
                        pagerScope = coroutineScope
                    )
                }
                1 -> {
                    HomeScreen(
                        homeViewModel,
                        languageViewModel = languageViewModel,
                        navController = navController,
                        pagerState = pagerState,
                        pagerScope = coroutineScope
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
                        pagerScope = coroutineScope
                    )
                }
            }
        }
    }
}
