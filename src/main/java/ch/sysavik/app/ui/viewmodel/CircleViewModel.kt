/*
 * Loads circles page by page and exposes them to the UI as a StateFlow of Loading, Success or
 * Error. fetchCircles gets the first page through the repository, resets the paging offset and
 * records the filters it used. fetchMoreCircles then calls the API directly from that offset and
 * appends each page to the Success list. The offset, hasMore and loaded flag are shared by the
 * two, so fetchCircles must run first for a filter set. The filters flow set by updateFilters is
 * the value both loaded checks compare against.
 */
package ch.sysavik.app.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.sysavik.app.data.model.Circle
import ch.sysavik.app.data.model.CircleFilters
import ch.sysavik.app.data.model.EventType
import ch.sysavik.app.data.model.UIState
import ch.sysavik.app.data.repository.CircleRepository
import ch.sysavik.app.network.RetrofitInstance
import ch.sysavik.app.utils.TokenProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CircleViewModel(private val circleRepository: CircleRepository) : ViewModel() {
    private val _uiState = MutableStateFlow<UIState<List<Circle>>>(UIState.Loading)
    val uiState: StateFlow<UIState<List<Circle>>> = _uiState

    private val _circleTypes = MutableStateFlow<List<EventType>>(emptyList())
    val circleTypes: StateFlow<List<EventType>> = _circleTypes

    private val _filters = MutableStateFlow(CircleFilters())
    val filters: StateFlow<CircleFilters> = _filters

    /**
     * Set to true only after a first page loads without error, and read together with
     * currentFilters by the no-argument areCirclesLoadedForFilters.
     */
    private var circlesLoadedForFilters = false
    private var currentOffset = 0

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    private val tokenProvider: TokenProvider? = RetrofitInstance.tokenProvider
    private var isLoadingMore: Boolean = false
    private var offset = 0
 /**
  * Holds the filters recorded by fetchCircles after its last successful load, which is separate
  * from the shared filters flow.
  */
 private var currentFilters: CircleFilters = CircleFilters()
    /**
     * Becomes false once a page returns fewer than 10 items, and fetchMoreCircles then does
     * nothing until fetchCircles sets it again.
     */
    private var hasMore: Boolean = true


    fun setCirclesLoaded(loaded: Boolean) {
        circlesLoadedForFilters = loaded
    }

    fun setFilters(newFilters: CircleFilters) {
        currentFilters = newFilters
    }
    
    /**
     * True only when a load succeeded and its filters equal the shared filters value. For example,
     * after fetchCircles(A) with the filters flow at A this is true, and after updateFilters(B) it
     * turns false, so the next fetchCircles reloads.
     */
    fun areCirclesLoadedForFilters(): Boolean {
        return circlesLoadedForFilters && currentFilters == filters.value
    }
    
    
    /**
     * Builds the Authorization value from the shared token provider, and the logs record only
     * whether a token exists. With no provider or no token it still returns the Bearer prefix with
     * nothing after it.
     */
    fun getAuthHeader(): String {
        val token = tokenProvider?.getToken()
        Log.d("HomeViewModel", "Token dans getAuthHeader(): ${if (token.isNullOrEmpty()) "absent" else "présent"}") // Log pour déboguer
        if (token.isNullOrEmpty()) {
            Log.e("HomeViewModel", "Token manquant dans l'en-tête d'authentification")
        }
        return if (!token.isNullOrEmpty()) {
            Log.d("HomeViewModel", "Token non vide")
            "Bearer $token"
        } else {
            Log.e("HomeViewModel", "Token null ou vide")
            "Bearer "
        }
    }
    
    fun fetchCircles(filters: CircleFilters) {
        // Skips the request when the same filters are already loaded. A failed load leaves the
        // flag false, so the next call retries.
        if (!areCirclesLoadedForFilters()) {
            viewModelScope.launch {
                try {
                                    _uiState.value = UIState.Loading
                                    offset = 0
                                    val circles = circleRepository.getCircles(
                                        includePublic = if (filters.showAll) 1 else 0,
                                        keyword = filters.keyword,
                                        offset = 0
                                    )
                                    currentOffset = circles.size
                                    // The next page starts after this one.
                                    offset = currentOffset
                                    // Ten is the page size fetchMoreCircles asks for. A first page
                                    // of 10 circles gives offset 10 and hasMore true, while 7
                                    // circles give offset 7 and hasMore false, so paging stops.
                                    hasMore = circles.size >= 10
                                    _uiState.value = UIState.Success(circles)
                                    // Marked as loaded only after Success is published, together
                                    // with the filters used for this request.
                                    setCirclesLoaded(true)
                                    setFilters(filters)
        
                } catch (e: Exception) {
                    Log.e("CircleViewModel", "Erreur lors du chargement des cercles: ${e.message}")
                    _uiState.value = UIState.Error("Erreur: ${e.message}")
                }
            }
        }
    }
    
    fun fetchMoreCircles(filters: CircleFilters) {
        Log.d("CircleViewModel", "fetchMoreCircles called with filters: $filters")
    Log.d("CircleViewModel", "hasMore value: $hasMore")
    // Blocks overlapping page requests and paging past the last page. _isLoading stays true from
    // the start of the request until the finally block clears it.
    if (_isLoading.value || !hasMore) {
            Log.d("CircleViewModel", "Stop fetchMore: loading=${_isLoading.value}, hasMore=$hasMore")
            return
        }
        viewModelScope.launch {

            _isLoading.value = true
            try {
                // Continues from the offset left by the previous load whatever filters are passed,
                // so callers should pass the filters used for the first page.
                val response = RetrofitInstance.apiService.getCircles(
                    includePublic = if (filters.showAll) 1 else 0,
                    keyword = filters.keyword,
                    offset = offset,
                    limit = 10
                )
                Log.d("CircleViewModel", "Appel API getCircles avec filters 2: $filters")

                if (response.isSuccessful) {
                    // A missing body counts as zero new circles, and a state that is not Success
                    // is treated as an empty list before appending.
                    val newCircles = response.body()?.circles ?: emptyList()
                    // 1) On récupère l’état courant dans une variable typée
                    val current: UIState<List<Circle>> = _uiState.value
                        // 2) On extrait la liste en cours, ou on part d’une liste vide
                    val existing: List<Circle> = (current as? UIState.Success)?.data ?: emptyList()
                    // 3) On concatène en langage “pur Kotlin”
                    val updated: List<Circle> = existing + newCircles
                    // 4) On pousse le nouvel état
                    _uiState.value        = UIState.Success(updated)

                    // The offset advances by the requested page size, not by the count received.
                    // With offset 10 and 4 circles returned, the list grows by 4, offset becomes
                    // 20 and hasMore becomes false.
                    offset += 10
                    Log.d("CircleViewModel", "Offset: $offset")
                    hasMore = if (response.body()?.circles?.size == 10) {
                        true
                    } else {
                        false
                    }
                    Log.d("CircleViewModel", "Has more: $hasMore")
                    // isLastPage is only logged, and paging stops only on a short page.
                    Log.d("CircleViewModel", "isLastPage: ${response.body()?.isLastPage}")
                } else {
                    // An HTTP error replaces the whole list with Error, so circles already held in
                    // state are dropped.
                    _uiState.value = UIState.Error("Erreur HTTP: ${response.code()}")
                }
            } catch (e: Exception) {
                _uiState.value = UIState.Error("Exception: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
        
    }

    /**
     * Unlike the no-argument version, this ignores the loaded flag and the currentFilters field.
     * It is true only when the state holds a non-empty Success list and the shared filters equal
     * the argument.
     */
    fun areCirclesLoadedForFilters(currentFilters: CircleFilters): Boolean {
    // si l'état n'est pas Success ou data null/vide => false
    val successState = _uiState.value as? UIState.Success ?: return false
    if (successState.data.isNullOrEmpty()) return false
    // compare filters partagés
    return _filters.value == currentFilters
}

    // Méthode pour mettre à jour les filtres
    fun updateFilters(newFilters: CircleFilters) {
        // Only stores the filters and starts no fetch, but both loaded checks compare against this
        // value.
        _filters.value = newFilters
    }
}
