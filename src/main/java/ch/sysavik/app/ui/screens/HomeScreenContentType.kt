package ch.sysavik.app.ui.screens

// Maps a list index to the content type of the item at that index
fun HomeScreenContentType(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? {
    // items[index] throws if the index is outside the items list.
    return { index -> contentType(items[index]) }
}
