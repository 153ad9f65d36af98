package ch.sysavik.app.ui.viewmodel

/**
 * État d'authentification possible pour l'utilisateur
 */
enum class AuthState {
    /**
     * AuthViewModel starts here; initialize() runs a check only in this state.
     */
    Loading,        // Vérification de l'authentification en cours
    Authenticated,  // Utilisateur connecté
    Unauthenticated // Utilisateur non connecté
}
