package ch.sysavik.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

/**
 * Suspends until the animation ends, so call it from a coroutine.
 */
suspend fun LazyListState.scrollToTop() {
    animateScrollToItem(0) // Défile avec animation jusqu'au premier élément
}
