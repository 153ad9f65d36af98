/*
 * Renders the Event at a given index as an EventItem whose click handler navigates using that
 * event.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ch.sysavik.app.data.model.Event
import ch.sysavik.app.ui.viewmodel.LanguageViewModel

internal class ItemsInlinedItemContent(
    private val items: List<Event>,
    private val navController: NavHostController,
    private val languageViewModel: LanguageViewModel?,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val event = items[index]
        // When languageViewModel is null, the item falls back to the view model that viewModel()
        // resolves from the current composition.
        EventItem(
            event = event,
            onClick = remember(navController, event) {
                // The handler is remembered per navController and event, so recomposition reuses
                // it until either of them changes.
                EventDetailNavigation(navController, event)
            },
            languageViewModel = languageViewModel ?: viewModel(),
        )
    }
}
