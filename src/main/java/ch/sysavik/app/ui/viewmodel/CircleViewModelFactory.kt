/*
 * Builds CircleViewModel instances for the ViewModelProvider using the given repository, and
 * throws IllegalArgumentException for any other requested class.
 */
package ch.sysavik.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ch.sysavik.app.data.repository.CircleRepository

class CircleViewModelFactory(
    private val circleRepository: CircleRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes, so a request for ViewModel itself gets a
        // CircleViewModel. The cast holds because T is then CircleViewModel or a supertype of it.
        if (modelClass.isAssignableFrom(CircleViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CircleViewModel(
                circleRepository = circleRepository
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
