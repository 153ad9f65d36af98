package ch.sysavik.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Container that includes the header (the top bar, unless showTopBar is false) and the main
 * content below it. The top bar's title is topBarTitle, or userLocation when that is blank.
 */
@Composable
fun ScreenContainer(
    languageViewModel: LanguageViewModel,
    navController: NavHostController,
    userLocation: String? = null,
    pagerState: PagerState,
    scope: CoroutineScope,
    topBarTitle: String = "",
    showTopBar: Boolean = true,
    content: @Composable ColumnScope.() -> Unit
) {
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
