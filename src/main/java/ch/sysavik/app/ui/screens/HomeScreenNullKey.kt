/*
 * Ignores its argument and always returns null, typed as Nothing?.
 */
package ch.sysavik.app.ui.screens

fun HomeScreenNullKey(it: Any?): Nothing? = null
