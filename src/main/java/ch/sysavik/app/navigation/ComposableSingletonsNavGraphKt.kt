/*
 * Holds one shared composable lambda for a navigation destination that shows LoadingScreen and
 * ignores the back-stack entry it receives.
 */
package ch.sysavik.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ch.sysavik.app.ui.screens.LoadingScreen

object ComposableSingletonsNavGraphKt {
  // Contenu de destination qui affiche l'écran de chargement
  internal val LoadingContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LoadingScreen()
  }
}
