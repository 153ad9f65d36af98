/*
 * Shows an invite dialog where the user types an email address, with up to five matching contact
 * emails offered as suggestions below the field. The contact list is loaded once and kept across
 * recompositions, while the suggestions are recomputed whenever the text changes. Both the
 * keyboard Done action and the send button pass the trimmed input to onInvite and then call
 * onDismiss, and they do nothing when the input is blank.
 */
package ch.sysavik.app.ui.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import ch.sysavik.app.utils.getEmailsFromContacts

/**
 * The context is used only to read contact emails, and it is read only on the first composition
 * because the remember call has no keys.
 */
@Composable
fun InviteMemberDialog(
    onDismiss: () -> Unit,
    onInvite: (String) -> Unit,
    context: Context
) {
    var emailInput by remember { mutableStateOf("") }
    // Becomes true after any non-blank edit and false once a suggestion is picked, which hides the
    // list without clearing the text.
    var expanded by remember { mutableStateOf(false) }

    val focusManager = LocalFocusManager.current

    // Chargement des emails depuis les contacts (une seule fois)
    val allEmails = remember { getEmailsFromContacts(context) }

    // Suggestions filtrées en fonction de la saisie utilisateur
    val suggestions = remember(emailInput) {
        // Without this check, blank input would match every contact, since every string contains
        // the empty string.
        if (emailInput.isBlank()) emptyList()
        else allEmails.filter { it.contains(emailInput, ignoreCase = true) }.take(5)
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Inviter un membre") },
        text = {
            Column {
                OutlinedTextField(
                    value = emailInput,
                    onValueChange = {
                        emailInput = it
                        expanded = it.isNotBlank()
                    },
                    label = { Text("Adresse e-mail") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            if (emailInput.isNotBlank()) {
                                // Trimming means an input of " a@b " is passed on as "a@b", though
                                // the non-blank check above runs on the untrimmed text.
                                onInvite(emailInput.trim())
                                onDismiss()
                                // Only the Done path clears focus, and it does so after the
                                // callbacks have run.
                                focusManager.clearFocus()
                            }
                        }
                    )
                )

                // Picking a suggestion leaves its own text as a match, so only expanded turning
                // false hides the list.
                if (expanded && suggestions.isNotEmpty()) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.White)
                            .border(1.dp, Color.LightGray)
                    ) {
                        suggestions.forEach { suggestion ->
                            DropdownMenuItem(onClick = {
                                emailInput = suggestion
                                expanded = false
                                focusManager.clearFocus()
                            }) {
                                Text(suggestion)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            BlablaButton(
                onClick = {
                    if (emailInput.isNotBlank()) {
                        // Same validation as the Done action, but focus is left unchanged.
                        onInvite(emailInput.trim())
                        onDismiss()
                    }
                },
                text = "Envoyer",
                modifier = Modifier.fillMaxWidth()
            )
        },
        dismissButton = {
            BlablaButton(
                onClick = onDismiss,
                text = "Annuler",
                modifier = Modifier.fillMaxWidth(),
                color = Color.Gray
            )
        }
    )
}
