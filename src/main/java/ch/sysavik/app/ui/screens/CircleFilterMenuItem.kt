package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ch.sysavik.app.R
import ch.sysavik.app.data.model.EventFilters
import ch.sysavik.app.data.model.EventType

// Category picker: a button that opens a dropdown menu anchored to it.
@Composable
internal fun LazyItemScope.CircleFilterMenuItem(
    selectedFilters: MutableState<EventFilters>,
    eventTypes: List<EventType>
) {
    // Open state is local to this item, and every selection or dismissal closes the menu again.
    var open by remember { mutableStateOf(false) }
    Box {
        Button(onClick = { open = true }) {
            val context = LocalContext.current
            // The key "none" is the sentinel set by the no-category entry. An id not found in
            // eventTypes falls back to the all-categories label.
            val displayLabelFull = when (val k = selectedFilters.value.eventTypeKey) {
                null -> eventTypes.find { it.isBuiltin() }?.let { resolveBuiltinCategoryLabel(context, it.name) }
                    ?: context.getString(R.string.allCategories)
                "none" -> context.getString(R.string.noCategory)
                else -> eventTypes.find { it.id == k }?.name ?: context.getString(R.string.allCategories)
            }
            // weight(1f) lets the label take the room left beside the arrow and ellipsize on one
            // line instead of pushing the icon out.
            Text(
                displayLabelFull,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Start,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = Value,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Icon(Icons.Default.ArrowDropDown, contentDescription = null, tint = Color.White)
        }
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false }
        ) {
            val context = LocalContext.current
            // Each entry replaces the whole EventFilters with a copy, so the other filters stay
            // unchanged and observers of the state see a new value.
            DropdownMenuItem(onClick = {
                selectedFilters.value = selectedFilters.value.copy(eventTypeKey = null)
                open = false
            }) {
                Text(stringResource(R.string.allCategories), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            DropdownMenuItem(onClick = {
                selectedFilters.value = selectedFilters.value.copy(eventTypeKey = "none")
                open = false
            }) {
                Text(stringResource(R.string.noCategory), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            // Builtin types get a label resolved from their name; other types show their name as
            // it is.
            eventTypes.forEach { et ->
                DropdownMenuItem(onClick = {
                    selectedFilters.value = selectedFilters.value.copy(eventTypeKey = et.id)
                    open = false
                }) {
                    Text(
                        if (et.isBuiltin()) resolveBuiltinCategoryLabel(context, et.name) else et.name,
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
    Spacer(Modifier.height(8.dp))
}
