package ch.sysavik.app.network

// Lorsque je récupère un profil
data class ProfileResponse(
    val email: String,
    val pseudo: String,
    val address: String?,
    val id_place: Int?
)
