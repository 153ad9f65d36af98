/*
 * Holds shared slot lambdas for the rides screen: labels for row-scoped buttons and spacer items
 * for lazy lists, each created once and reused across recompositions.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R

internal object ComposableSingletonsRidesScreen {
    internal val RetryLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Réessayer")
    }

    internal val GapItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * Receives the item index as its Int parameter but does not use it, so every index gets the
     * same 20 dp gap, which is 4 dp taller than GapItem.
     */
    internal val IndexedGapItem: @Composable (LazyItemScope.(Int) -> Unit) = @Composable {
        Spacer(Modifier.height(20.dp))
    }

    /**
     * Reads the label from a string resource, so it follows the app's locale, unlike the fixed
     * text of RetryLabel.
     */
    internal val ApplyFiltersLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(id = R.string.applyFilters), color = Color.White)
    }
}
