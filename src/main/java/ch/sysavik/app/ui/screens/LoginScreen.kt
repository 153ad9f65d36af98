package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.network.apiOrigin
import ch.sysavik.app.ui.components.ScreenContainer
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import ch.sysavik.app.utils.TokenProvider

/**
 * Names this app to the server's token call; it is no secret.
 */
const val API_KEY = "sysavik-android"

/**
 * The site the app's token is asked for, and the web origin of the forgot-password page.
 */
val siteUrl: String = apiOrigin("https://app.example")
val baseUrl: String = apiOrigin("https://app.example")

/**
 * pagerState is not handed to the top bar: with a pager it shows only on page 0, and this one
 * sits on page 1.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: (String) -> Unit,
    onRegister: () -> Unit,
    navController: NavHostController,
    pagerState: PagerState,
    languageViewModel: LanguageViewModel
) {
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val tokenProvider = remember { TokenProvider(context) }

    ScreenContainer(languageViewModel, navController, topBarTitle = stringResource(R.string.login), background = R.drawable.splash_512) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().imePadding(),
            contentPadding = PaddingValues(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item {
                LoginScreenContent(
                    context, scope, tokenProvider, onLoginSuccess, onRegister,
                    email, password, API_KEY, siteUrl, baseUrl
                )(this)
            }
        }
    }
}
