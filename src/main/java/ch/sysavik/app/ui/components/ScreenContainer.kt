package ch.sysavik.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Container that includes the header (the top bar, unless showTopBar is false) and the main
 * content below it, over the background image when one is given. The top bar's title is
 * topBarTitle, or userLocation when that is blank.
 */
@Composable
fun ScreenContainer(
    languageViewModel: LanguageViewModel,
    navController: NavHostController,
    userLocation: String? = null,
    pagerState: PagerState? = null,
    scope: CoroutineScope? = null,
    topBarTitle: String = "",
    showTopBar: Boolean = true,
    background: Int? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    Box(Modifier.fillMaxSize()) {
        if (background != null) {
            Image(
                painter = painterResource(background),
                contentDescription = stringResource(R.string.backgroundImage),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Column(Modifier.fillMaxSize()) {
            if (showTopBar) {
                TopBarWithMenu(
                    title = topBarTitle.ifBlank { userLocation ?: "" },
                    selectedLanguage = languageViewModel.selectedLanguage.collectAsState().value,
                    navController = navController
                )
            }
            content()
        }
    }
}
