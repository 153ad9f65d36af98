/*
 * Builds a GalaxyViewModel for ViewModelProvider from the API service, context and circle id held
 * by the factory, and returns it cast to whatever class was requested.
 */
package ch.sysavik.app.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ch.sysavik.app.network.ApiService

/**
 * ViewModel Factory for UI State for GalaxyViewModel
 */
class GalaxyViewModelFactory(
    private val apiService: ApiService,
    private val context: Context,
    private val idCircle: Int
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GalaxyViewModel(apiService, context, idCircle) as T
    }
}
