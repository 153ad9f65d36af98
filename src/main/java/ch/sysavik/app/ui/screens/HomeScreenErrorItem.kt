/*
 * Renders a lazy-list item that shows the current load error centred in red, with a retry button
 * beneath it. The message is taken from the UI state only while that state is an error. Any other
 * state falls back to a localized unknown-error string.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R
import ch.sysavik.app.data.model.Event
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.ui.viewmodel.HomeViewModel

@Composable
internal fun LazyItemScope.HomeScreenErrorItem(
    homeViewModel: HomeViewModel,
    filters: State<EventFilters>,
    uiState: State<UIState<List<Event>>>
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The safe cast turns a non-error state into null, so the elvis operator supplies the
        // fallback text.
        Text(
            text = (uiState.value as? UIState.Error)?.message ?: stringResource(R.string.unknownError),
            color = Color.Red
        )
        Spacer(Modifier.height(16.dp))
        // The filters are read inside the click lambda, so a retry refetches with the filters that
        // are current when the button is tapped.
        Button(onClick = { homeViewModel.fetchEvents(filters.value) }) {
            Text(stringResource(R.string.retry))
        }
    }
}
