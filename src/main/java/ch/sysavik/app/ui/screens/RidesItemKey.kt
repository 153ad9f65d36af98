/*
 * Adapts a per-ride key lambda to an index lookup into the rides.
 */
package ch.sysavik.app.ui.screens

import data.model.Ride

private class RidesItemKey(
    private val key: (Ride) -> Any,
    private val items: List<Ride>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
