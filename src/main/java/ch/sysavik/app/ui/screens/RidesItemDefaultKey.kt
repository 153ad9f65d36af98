package ch.sysavik.app.ui.screens

import data.model.Ride

// Default per-item lambda for the rides list: always yields null.
internal object RidesItemDefaultKey : (Ride) -> Any? {
    /**
     * Gives null for every ride, whatever its fields.
     */
    override fun invoke(item: Ride): Any? = null
}
