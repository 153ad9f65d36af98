/*
 * Turns a list index into an item key by applying the key function to that circle.
 */
package ch.sysavik.app.ui.screens

import ch.sysavik.app.data.model.Circle

private class CircleItemKey(private val key: (Circle) -> Any, private val items: List<Circle>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
