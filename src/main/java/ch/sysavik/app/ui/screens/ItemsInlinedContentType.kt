/*
 * Maps a list index to a content type computed from the element at that index.
 */
package ch.sysavik.app.ui.screens

private class ItemsInlinedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
