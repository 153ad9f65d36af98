/*
 * Turns a list index into a content type by applying the function to that circle.
 */
package ch.sysavik.app.ui.screens

import ch.sysavik.app.data.model.Circle

private class CircleItemContentType(
    private val contentType: (Circle) -> Any,
    private val items: List<Circle>,
) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
