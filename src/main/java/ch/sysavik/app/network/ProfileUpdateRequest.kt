package ch.sysavik.app.network

// Lorsque je mets à jour un profil
data class ProfileUpdateRequest(
    val email: String,
    val pseudo: String,
    val password: String?,
    val confirmPassword: String?,
    val address: String?
)
