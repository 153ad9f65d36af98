package ch.sysavik.app.ui.screens

// Maps a list index to the key of the item at that index
fun HomeScreenItemKey(key: (Any?) -> Any, items: List<Any?>): (Int) -> Any =
    { index -> key(items[index]) }
