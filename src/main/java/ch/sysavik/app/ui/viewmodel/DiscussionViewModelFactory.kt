/*
 * Supplies DiscussionViewModel instances built with the given ApiService to the ViewModelProvider,
 * and throws IllegalArgumentException for any other requested class.
 */
package ch.sysavik.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ch.sysavik.app.network.ApiService

class DiscussionViewModelFactory(
    private val apiService: ApiService
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This also matches when a supertype such as ViewModel is requested, because the check
        // runs from the requested class.
        if (modelClass.isAssignableFrom(DiscussionViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return DiscussionViewModel(apiService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
