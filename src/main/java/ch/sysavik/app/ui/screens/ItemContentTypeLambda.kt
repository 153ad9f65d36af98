package ch.sysavik.app.ui.screens

/**
 * Maps an item index to the content type computed by [contentType] for the item at that index.
 */
internal class ItemContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {

    /**
     * Looks items up by position, so index must be below items.size.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
