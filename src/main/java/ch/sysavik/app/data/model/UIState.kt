/*
 * Screen state that is loading, a success holding data, or an error with a message; the covariant
 * T lets Loading and Error stand in for any UIState.
 */
package ch.sysavik.app.data.model

sealed class UIState<out T> {
    object Loading : UIState<Nothing>()
    data class Success<out T>(val data: T) : UIState<T>()
    data class Error(val message: String) : UIState<Nothing>()
}
