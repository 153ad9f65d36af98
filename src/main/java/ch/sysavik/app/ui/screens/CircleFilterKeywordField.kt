/*
 * Shows the keyword filter as an outlined text field bound to the keyword in `selectedFilters`.
 * Each edit writes a copied `EventFilters` holding the new text, and the field reads that text
 * back when it recomposes. Pressing the keyboard action hides the software keyboard and leaves the
 * filters unchanged.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R
import ch.sysavik.app.data.model.EventFilters

/**
 * Keyword input field spanning the full width; the Done action hides the software keyboard.
 */
private class CircleFilterKeywordField(private val keyboardController: SoftwareKeyboardController?, private val selectedFilters: MutableState<EventFilters>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The field shows only what the state holds, so an edit that is not written back would not
        // appear.
        val text = selectedFilters.value.keyword
        val modifier = Modifier.fillMaxWidth()
        // Only the action key changes, to Done; the other keyboard options keep their defaults.
        val keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done)
        // `onAny` runs for whichever IME action fires, not only Done. When the controller is null,
        // nothing happens.
        val keyboardActions = KeyboardActions(onAny = { keyboardController?.hide() })
        val label: @Composable () -> Unit = { Text(stringResource(R.string.keyword)) }
        OutlinedTextField(value = text, onValueChange = { selectedFilters.value = selectedFilters.value.copy(keyword = it) }, modifier = modifier, label = label, keyboardOptions = keyboardOptions, keyboardActions = keyboardActions)
        // Leaves 8dp below the field, the same gap the distance slider uses.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
