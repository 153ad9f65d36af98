/*
 * Key function that gives every item a null key.
 */
package ch.sysavik.app.ui.screens

val NullItemKey: (Any?) -> Any? = { null }
