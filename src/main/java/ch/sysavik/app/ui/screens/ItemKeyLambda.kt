package ch.sysavik.app.ui.screens

/**
 * Maps an item index to the key computed by [key] for the item at that index.
 */
internal class ItemKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {

    /**
     * When used as a lazy list key, [key] must return distinct values.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
