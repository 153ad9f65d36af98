/*
 * A key function that returns null for every item it is given.
 */
package ch.sysavik.app.ui.screens

private object CircleItemKeyDefault : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
