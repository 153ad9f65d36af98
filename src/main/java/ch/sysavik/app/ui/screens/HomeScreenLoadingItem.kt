/*
 * Renders a full-width, padded progress spinner as a lazy-list item while the loading flag is
 * true, and nothing otherwise.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.HomeScreenLoadingItem(
    isLoading: State<Boolean>
) {
    // Reading the State here makes the item recompose and drop the spinner once loading turns
    // false.
    if (isLoading.value) {
        CircularProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        )
    }
}
