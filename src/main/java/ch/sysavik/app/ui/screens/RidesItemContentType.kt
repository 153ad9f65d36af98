/*
 * Turns a per-ride content-type lambda into one taking a list index.
 */
package ch.sysavik.app.ui.screens

import data.model.Ride

private class RidesItemContentType(
    private val contentType: (Ride) -> Any?,
    private val items: List<Ride>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
