package ch.sysavik.app.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.ContactsContract
import android.util.Patterns
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import ch.sysavik.app.R
import ch.sysavik.app.data.model.CircleMember
import ch.sysavik.app.data.model.MemberRole

/**
 * Retourne l’image de profil par défaut selon le statut du membre dans le cercle.
 *
 * Utilisé pour afficher un avatar générique contextuel.
 */
fun CircleMember.getDefaultAvatar(): Int {
    // Any role not listed here falls back to the generic avatar.
    return when (MemberRole.fromStatus(status)) {
        MemberRole.ADMIN -> R.drawable.default_avatar_admin
        MemberRole.PENDING -> R.drawable.default_avatar_pending
        MemberRole.CANDIDATE -> R.drawable.default_avatar_candidate
        MemberRole.REJECTED -> R.drawable.default_avatar_declined
        else -> R.drawable.default_avatar
    }
}

/**
 * Affiche un texte décrivant le statut du membre (admin, membre, candidat...).
 *
 * Applique une traduction selon la clé de rôle si disponible.
 */
@Composable
fun CircleMemberStatusText(status: String) {
    val context = LocalContext.current
    // Matching is exact and case-sensitive; an unknown status is shown raw, untranslated.
    val statusKey = when (status) {
        "admin" -> stringResource(R.string.role_admin)
        "member" -> stringResource(R.string.role_member)
        "pending" -> stringResource(R.string.pending)
        "candidate" -> stringResource(R.string.role_candidate)
        "declined" -> stringResource(R.string.role_declined)
        else -> status
    }

    Text(
        text = statusKey,
        color = Color.Gray,
        style = MaterialTheme.typography.body2
    )
}

/**
 * Récupère la liste des adresses email uniques depuis les contacts du téléphone.
 *
 * Retourne une liste immuable sans doublons ou vides.
 *
 * @param context Contexte Android pour accéder aux contacts.
 * @return Liste des emails valides.
 */
fun getEmailsFromContacts(context: Context): List<String> {
    // The set drops exact duplicates and keeps first-seen order; addresses differing only in case
    // are kept separately.
    val emails = mutableSetOf<String>()
    // Without READ_CONTACTS the query would throw: no suggestion is offered then.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
        return emptyList()
    }

    val contentResolver = context.contentResolver
    // READ_CONTACTS is granted here (checked above); a null cursor yields an empty list.
    val cursor: Cursor? = contentResolver.query(
        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
        arrayOf(ContactsContract.CommonDataKinds.Email.DATA),
        null,
        null,
        null
    )

    // use closes the cursor even if reading throws.
    cursor?.use {
        val emailIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)
        while (it.moveToNext()) {
            val email = it.getString(emailIndex)
            // Blank entries and values that are not email-shaped are skipped.
            if (!email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emails.add(email)
            }
        }
    }

    return emails.toList()
}
