/*
 * Creates HomeViewModel for ViewModelProvider with the factory's API service and context. If the
 * requested class is not assignable from HomeViewModel, it throws IllegalArgumentException.
 */
package ch.sysavik.app.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ch.sysavik.app.network.ApiService

/**
 * ViewModel Factory for UI State for HomeViewModel
 */
class HomeViewModelFactory(
    private val apiService: ApiService,
    private val context: Context
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            return HomeViewModel(apiService, context) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
