package ch.sysavik.app.ui.viewmodel

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ch.sysavik.app.data.model.RidesFilters
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.data.repository.RidesRepository
import ch.sysavik.app.network.ApiService
import ch.sysavik.app.network.AuthRetrofitInstance

import data.model.Ride

import java.time.LocalDate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RidesViewModel(
    private val repository: RidesRepository
) : ViewModel() {

    // UI State pour indiquer l'état du chargement
    private val _uiState = MutableStateFlow<UIState<List<Ride>>>(UIState.Loading)
    val uiState: StateFlow<UIState<List<Ride>>> = _uiState

    // Liste des covoiturages
    private val _rides = MutableStateFlow<List<Ride>>(emptyList())
    val rides: StateFlow<List<Ride>> = _rides

    // Indique si le chargement est en cours
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private var currentOffset = 0
    private var endReached = false

    // Cache des filtres utilisés
    private val loadedFilters = mutableSetOf<RidesFilters>()

    private val _filters = MutableStateFlow(
        RidesFilters(startDate = LocalDate.now()) // à partir de la date du jour
    )
    val filters: StateFlow<RidesFilters> = _filters

    private val apiService: ApiService = AuthRetrofitInstance.api

    /**
     * Récupère les covoiturages depuis le Repository.
     */
    fun fetchRides(filters: RidesFilters) {
        viewModelScope.launch {
            // fetchMoreRides checks this same flag, so paging is skipped while the initial load
            // runs.
            _isLoading.value = true
            _uiState.value = UIState.Loading
            try {
                Log.d("RidesViewModel", "Fetching rides with filters: $filters")
                val loadedRides = repository.getRides(filters)
                // The first page seeds the list that later pages are appended to.
                _rides.value = loadedRides
                currentOffset = loadedRides.size
                endReached = loadedRides.isEmpty()
                _uiState.value = UIState.Success(loadedRides)

                // Ajouter les filtres au cache
                loadedFilters.add(filters)

                Log.d("RidesViewModel", "Fetched ${loadedRides.size} rides")
            } catch (e: Exception) {
                Log.e("RidesViewModel", "Erreur lors du chargement des covoiturages -> ", e)
                _uiState.value = UIState.Error("Erreur lors du chargement des covoiturages.")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Fonction de pagination pour charger d'autres covoiturages.
     */
    suspend fun fetchMoreRides(filters: RidesFilters) {
        // A call made while any load is in flight, or after an empty page, returns without
        // touching the list. endReached stays true until resetPagination.
        if (_isLoading.value || endReached) return
        _isLoading.value = true

        try {
            // The offset counts rides already appended, not pages. After pages of 10 and 7 rides,
            // the next request starts at offset 17.
            val rides = repository.getMoreRides(filters, currentOffset, 10)
            if (rides.isNotEmpty()) {
                // A new list is assigned so the StateFlow emits the grown list.
                _rides.value = _rides.value + rides
                currentOffset += rides.size
                _uiState.value = UIState.Success(_rides.value)
            } else {
                endReached = true
            }
        } catch (e: Exception) {
            // A failed page leaves currentOffset and endReached unchanged, so the next call asks
            // for the same offset again.
            Log.e("RideViewModel", "Exception lors du chargement: ${e.localizedMessage}", e)
        } finally {
            _isLoading.value = false
        }
    }

    /**
     * Charge la page suivante et indique si de nouveaux covoiturages ont été ajoutés.
     */
    suspend fun loadMoreIfNeeded(filters: RidesFilters): Boolean {
        val before = _rides.value.size
        fetchMoreRides(filters)
        // This is false when the call was skipped, the page was empty, or the fetch failed.
        return _rides.value.size > before
    }

    /**
     * Réinitialiser la pagination.
     */
    fun resetPagination() {
        // All three are reset together. Otherwise new filters would continue from the old offset
        // or stay at the end.
        currentOffset = 0
        endReached = false
        _rides.value = emptyList()
    }

    /**
     * Permet de mettre à jour dynamiquement les filtres.
     */
    fun updateFilters(newFilters: RidesFilters) {
        _filters.value = newFilters
    }

    fun setRoleFilter(role: String?) {
        val updatedFilters = _filters.value.copy(role = role)
        _filters.value = updatedFilters
    }

    /**
     * Vérifier si des covoiturages ont déjà été chargés pour ces filtres
     */
    fun areRidesLoadedForFilters(filters: RidesFilters): Boolean {
        // The lookup uses the equality of RidesFilters, so only identical field values match.
        return loadedFilters.contains(filters)
    }

}
