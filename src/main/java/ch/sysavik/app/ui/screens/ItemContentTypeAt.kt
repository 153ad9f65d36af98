/*
 * Turns a list index into that item's content type using contentType.
 */
package ch.sysavik.app.ui.screens

class ItemContentTypeAt(private val contentType: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
