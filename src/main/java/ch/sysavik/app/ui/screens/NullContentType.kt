package ch.sysavik.app.ui.screens

/** Default contentType of `LazyListScope.items`: every item has a null content type. */
internal object NullContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items under one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
