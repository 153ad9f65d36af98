/*
 * Composable form fields for the profile screen, each bound to a MutableState<String> that the
 * caller creates and keeps, plus the confirm button. The fields only write their state and nothing
 * is sent until the button is tapped. The caller must therefore pass the very same state objects
 * to the fields and to actionsItem, or the button sends values the user never saw.
 */
package ch.sysavik.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import ch.sysavik.app.R
import ch.sysavik.app.ui.components.BlablaButton
import ch.sysavik.app.ui.components.BlablaOutlinedTextField
import ch.sysavik.app.ui.viewmodel.ProfileViewModel
import ch.sysavik.app.utils.AutoCompleteAddressField

// The fields of the profile form; each edits the state that the form's actions read.

@Composable
fun emailItem(email: MutableState<String>) {
    // Every keystroke replaces email.value. The Email keyboard type only changes the soft keyboard
    // and checks nothing.
    BlablaOutlinedTextField(email.value, { email.value = it }, stringResource(R.string.email), Modifier.fillMaxWidth(),
        keyboardType = KeyboardType.Email)
}

@Composable
fun pseudoItem(pseudo: MutableState<String>) {
    BlablaOutlinedTextField(pseudo.value, { pseudo.value = it }, stringResource(R.string.pseudo_label), Modifier.fillMaxWidth())
}

@Composable
fun passwordItem(password: MutableState<String>) {
    // The transformation masks only what is drawn: password.value holds the plain text that
    // actionsItem sends.
    BlablaOutlinedTextField(password.value, { password.value = it }, stringResource(R.string.password_label), Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), visualTransformation = PasswordVisualTransformation())
}

@Composable
fun confirmPasswordItem(confirmPassword: MutableState<String>) {
    // No comparison with the password field is made here; both values go to updateProfile as
    // typed.
    BlablaOutlinedTextField(confirmPassword.value, { confirmPassword.value = it }, stringResource(R.string.confirm_password_label),
        Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        visualTransformation = PasswordVisualTransformation())
}

@Composable
fun addressItem(address: MutableState<String>) {
    // Typing and picking a suggestion both write the same state, so a picked address replaces the
    // typed text.
    AutoCompleteAddressField(value = address.value, onValueChange = { address.value = it }, onAddressSelected = { address.value = it })
}

/**
 * Saves the form: a blank password, confirmation or address is not sent.
 */
@Composable
fun actionsItem(
    profileViewModel: ProfileViewModel,
    scope: ColumnScope,
    email: MutableState<String>,
    pseudo: MutableState<String>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    address: MutableState<String>
) {
    // Modifier.align with a horizontal alignment exists only inside ColumnScope, so the caller
    // must pass the scope of the Column this button sits in.
    with(scope) {
        // ifBlank also turns whitespace into null, so an address of "  " is not sent. Email and
        // pseudo are sent as they are, even when empty.
        BlablaButton(
            onClick = {
                profileViewModel.updateProfile(
                    email.value,
                    pseudo.value,
                    password.value.ifBlank { null },
                    confirmPassword.value.ifBlank { null },
                    address.value.ifBlank { null }
                )
            },
            text = stringResource(R.string.confirm),
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
    }
}
