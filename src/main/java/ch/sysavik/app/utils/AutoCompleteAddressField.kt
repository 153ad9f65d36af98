/*
 * Shows an address text field with a drop-down of suggestions fetched from the remote places
 * service. Typing updates the local query state and reports it through onValueChange. An effect
 * keyed on that query waits for a 400 ms pause, then fetches suggestions for texts of four or more
 * characters. Clicking a suggestion reports it through onAddressSelected, puts it into the field,
 * records it as picked and empties the list, which hides the drop-down.
 */
package ch.sysavik.app.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.sysavik.app.R
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.ui.components.BlablaOutlinedTextField
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

@Composable
fun AutoCompleteAddressField(
    value: String,
    onValueChange: (String) -> Unit,
    onAddressSelected: (String) -> Unit
) {
    // Seeded from value only on first composition; later changes to value do not replace what the
    // field shows.
    var query by remember { mutableStateOf(value) }
    var suggestions by remember { mutableStateOf(emptyList<String>()) }
    // The suggestion last picked: it is not looked up again.
    var picked by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BlablaOutlinedTextField(
            value = query,
            onValueChange = {
                query = it
                onValueChange(it)
            },
            label = stringResource(R.string.startAddress),
            modifier = Modifier.fillMaxWidth()
        )

        // The drop-down is drawn only while there are suggestions, so emptying the list is how
        // every path closes it.
        if (suggestions.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colors.surface)
                    .border(1.dp, MaterialTheme.colors.primary.copy(alpha = 0.3f)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                suggestions.forEach { suggestion ->
                    Text(
                        text = suggestion,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // A click sets the field text without calling onValueChange; the
                                // caller learns of the choice only through onAddressSelected.
                                onAddressSelected(suggestion)
                                picked = suggestion
                                query = suggestion
                                suggestions = emptyList()
                            }
                            .padding(12.dp),
                        color = MaterialTheme.colors.onSurface,
                        style = MaterialTheme.typography.body1
                    )
                }
            }
        }
    }
    // Keyed on query, so every edit cancels and relaunches this effect; together with the 400 ms
    // debounce, a lookup runs only once the text has stayed unchanged for 400 ms, and not for the
    // picked suggestion.
    LaunchedEffect(query) {
        snapshotFlow { query }
            .debounce(400)
            .collectLatest { q ->
                suggestions = if (q.length >= 4 && q != picked) {
                    try {
                        // Keeps at most the first four results the service returns.
                        RetrofitInstance.apiService.suggestPlaces(q).take(4)
                    } catch (e: Exception) {
                        emptyList()
                    }
                } else {
                    emptyList()
                }
            }
    }

}
