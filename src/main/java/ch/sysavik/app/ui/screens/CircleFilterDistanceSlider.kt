/*
 * Renders the distance filter as a label and a slider that both read the shared `selectedFilters`
 * state. Each slider movement is written back as a copied `EventFilters`, so the label and the
 * thumb follow the new distance when they recompose.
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

/**
 * Search radius slider over 0..200; the chosen value is stored truncated to an `Int`.
 */
private class CircleFilterDistanceSlider(private val selectedFilters: MutableState<EventFilters>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(stringResource(R.string.distance_label, selectedFilters.value.distance))
        // Slider works on Float while the stored distance is an Int, so a drag to 57.9 stores 57
        // and the thumb is redrawn at 57.0.
        val value = selectedFilters.value.distance.toFloat()
        val valueRange = 0.0f..200.0f
        val modifier = Modifier.fillMaxWidth()
        // Copying keeps the other filter fields unchanged and gives the MutableState a new value.
        Slider(
            value = value,
            onValueChange = { selectedFilters.value = selectedFilters.value.copy(distance = it.toInt()) },
            modifier = modifier,
            valueRange = valueRange,
        )
        Spacer(modifier = Modifier.height(8.dp))
    }
}
