/*
 * Shows the keyword filter as an outlined text field in a lazy list item, bound both ways to the
 * keyword field of a shared EventFilters state. Each keystroke writes a copy of EventFilters with
 * the new text, and the field reads the keyword back from that state when it recomposes. The
 * keyboard controller passed in is used only to hide the keyboard.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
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

internal class FilterKeyboardItem(
    private val keyboardController: SoftwareKeyboardController?,
    private val selectedFilters: MutableState<EventFilters>
) {

    @Composable
    internal fun LazyItemScope.Content() {
        val keyword = selectedFilters.value.keyword
        // imePadding pads the field by the keyboard's height, so the keyboard does not cover it
        // while typing.
        val modifier = Modifier
            .fillMaxWidth()
            .imePadding()
        // Done is the action key shown on the keyboard; pressing it reaches the onAny handler
        // below, and if no keyboard controller was passed in, the press does nothing.
        val keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done)
        // Any IME action just hides the keyboard
        val keyboardActions = KeyboardActions(
            onAny = {
                keyboardController?.hide()
            }
        )
        val label: @Composable () -> Unit = { Text(stringResource(R.string.keyword)) }
        OutlinedTextField(
            value = keyword,
            onValueChange = {
                selectedFilters.value = selectedFilters.value.copy(keyword = it)
            },
            modifier = modifier,
            label = label,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions
        )

        Spacer(modifier = Modifier.height(8.dp))
    }
}
