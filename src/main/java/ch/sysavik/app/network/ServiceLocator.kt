package ch.sysavik.app.network

import ch.sysavik.app.utils.TokenProvider

/**
 * tokenProvider is read again on each access, so it works once initTokenProvider has run. Before
 * that it throws IllegalStateException.
 */
object ServiceLocator {
    // On crée la dépendance une seule fois.
    // 'lazy' assure que la création n'est faite que lorsqu'on en a besoin pour la première fois.
    val apiService: ApiService by lazy {
        ApiService.create()
    }

    // Je récupère le TokenProvider unique de RetrofitInstance.
    val tokenProvider: TokenProvider
        get() = RetrofitInstance.getTokenProvider()
                // IMPORTANT :
                // On utilise 'error' qui lancera une erreur immédiate
                // si le TokenProvider n'a pas été initialisé.
                ?: error("TokenProvider non initialisé ! Appelle RetrofitInstance.initTokenProvider() d'abord.")
}
