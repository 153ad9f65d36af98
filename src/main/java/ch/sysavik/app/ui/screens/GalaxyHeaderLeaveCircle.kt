/*
 * Leaves the current circle while isSubmitting is held true, refreshes galaxy data only when
 * leaveCircle reports success, and clears the flag in both outcomes.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.runtime.MutableState
import ch.sysavik.app.ui.viewmodel.GalaxyViewModel

internal suspend fun GalaxyHeaderLeaveCircle(
    galaxyViewModel: GalaxyViewModel,
    isSubmitting: MutableState<Boolean>
) {
    isSubmitting.value = true
    galaxyViewModel.leaveCircle { success ->
        if (success) {
            galaxyViewModel.fetchGalaxyData()
        }
        isSubmitting.value = false
    }
}
