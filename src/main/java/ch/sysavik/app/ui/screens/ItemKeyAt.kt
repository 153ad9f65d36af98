/*
 * Turns a list index into that item's key using key.
 */
package ch.sysavik.app.ui.screens

class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
