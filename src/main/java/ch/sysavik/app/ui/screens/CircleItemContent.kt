/*
 * Draws one lazy-list row by passing the circle at the given index and the navigation controller
 * to CircleItem.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ch.sysavik.app.data.model.Circle

import androidx.navigation.NavHostController

@Composable
private fun LazyItemScope.CircleItemContent(
    items: List<Circle>,
    navController: NavHostController,
    index: Int,
) {
    CircleItem(items[index], navController)
}
