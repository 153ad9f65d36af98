/*
 * Shows the distance filter as a caption and a slider in a lazy list item, bound to the distance
 * field of a shared EventFilters state. Each slider move writes a whole new copy of EventFilters,
 * so every reader of that state recomposes with the new value.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R
import ch.sysavik.app.data.model.EventFilters

internal class FilterDistanceItem(private val selectedFilters: MutableState<EventFilters>) {

    @Composable
    internal fun LazyItemScope.Content() {
        Text(text = stringResource(R.string.distance_label, selectedFilters.value.distance))
        // The slider works in floats from 0 to 200, and toInt truncates: a drag to 57.8 stores 57,
        // and that Int is turned back into a float to place the thumb.
        Slider(
            value = selectedFilters.value.distance.toFloat(),
            onValueChange = {
                selectedFilters.value = selectedFilters.value.copy(distance = it.toInt())
            },
            modifier = Modifier.fillMaxWidth(),
            valueRange = 0f..200f
        )
        Spacer(modifier = Modifier.height(8.dp))
    }
}
