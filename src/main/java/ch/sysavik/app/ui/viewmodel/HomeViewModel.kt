package ch.sysavik.app.ui.viewmodel

/**
 * Items per page; visible only within this file.
 */
private const val PAGE_SIZE = 10
