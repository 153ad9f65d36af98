/*
 * Invitation body for Gson, with the circle id sent under the key id_circle.
 */
package ch.sysavik.app.data.model

import com.google.gson.annotations.SerializedName

data class InviteMemberRequest(
    @SerializedName("id_circle")
    val circleId: Int,
    @SerializedName("email")
    val email: String,
    @SerializedName("language")
    val language: String,
)
