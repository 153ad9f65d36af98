/*
 * Shows a role picker for the rides filter: a button labelled with the current role opens a
 * dropdown of three options. Those options are clear, driver and passenger. Picking one copies
 * RidesFilters with the new role into the shared selectedFilters state and closes the menu.
 * Whether the menu is open is kept in local remembered state, not in the filters. Known role
 * strings are shown as localized text, and any other stored role string is shown unchanged.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ch.sysavik.app.R
import ch.sysavik.app.data.model.RidesFilters

@Composable
internal fun LazyItemScope.RoleFilterItem(
        selectedFilters: MutableState<RidesFilters>
    ) {
            // remember keeps the open flag across recompositions of this item; it is not saved in
            // the shared filters.
            var roleExpanded by remember { mutableStateOf(false) }
            // A null option clears the role filter
            val roleOptions = listOf<String?>(null, "driver", "passenger")
            // The Box makes the DropdownMenu open anchored at the button.
            Box {
                Button(onClick = { roleExpanded = true }) {
                    // A null role is matched by the first branch, so the else branch, and its !!,
                    // only handles non-null roles other than "driver" and "passenger".
                    val text = when (selectedFilters.value.role) {
                        null -> stringResource(R.string.selectRole)
                        "driver" -> stringResource(R.string.role_driver)
                        "passenger" -> stringResource(R.string.role_passenger)
                        else -> selectedFilters.value.role!!
                    }
                    Text(text = text, color = Color.White)
                }
                // Tapping outside or pressing back only closes the menu and leaves the filters
                // unchanged.
                DropdownMenu(expanded = roleExpanded, onDismissRequest = { roleExpanded = false }) {
                    // Each click sets role to that option, where null removes the role filter, and
                    // then closes the menu.
                    roleOptions.forEach { role ->
                        DropdownMenuItem(onClick = {
                            selectedFilters.value = selectedFilters.value.copy(role = role)
                            roleExpanded = false
                        }) {
                            val text = when (role) {
                                // In the menu the null option reads as noRoles, while the button
                                // shows selectRole when no role is set.
                                null -> stringResource(R.string.noRoles)
                                "driver" -> stringResource(R.string.role_driver)
                                "passenger" -> stringResource(R.string.role_passenger)
                                else -> role
                            }
                            Text(text = text)
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
    }
