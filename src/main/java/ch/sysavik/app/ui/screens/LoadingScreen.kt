/*
 * Shows one indeterminate circular progress spinner in the middle of the screen, with no
 * parameters and no state.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun LoadingScreen() {
    // Filling the whole parent lets Center place the spinner mid-screen instead of at the
    // top-left.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
