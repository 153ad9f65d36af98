/*
 * Builds the login form that sits inside a lazy list item: a welcome title, email and password
 * fields, a login button, a sign-up button and a forgot-password link. The caller owns the email
 * and password MutableState, so typed values survive recomposition and are read when the button is
 * clicked. Login runs two network calls in order on the supplied coroutine scope. The first gets a
 * token from the API key and site URL, and the second sends that token with the credentials to
 * connect the user. Both results are stored in the token provider on the main thread, and only a
 * successful second call reaches onLoginSuccess.
 */
package ch.sysavik.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ch.sysavik.app.R
import ch.sysavik.app.network.APIBlaBlaCoroutines
import ch.sysavik.app.network.removeQuotes
import ch.sysavik.app.ui.components.BlablaButton
import ch.sysavik.app.ui.components.BlablaOutlinedTextField
import ch.sysavik.app.ui.theme.success
import ch.sysavik.app.utils.TokenProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the context, scope, callbacks, shared field state and endpoints, so that invoke needs
 * nothing more than the item scope it is called from.
 */
class LoginScreenContent(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val tokenProvider: TokenProvider,
    private val onLoginSuccess: (String) -> Unit,
    private val onCreateAccount: () -> Unit,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val apiKey: String,
    private val siteUrl: String,
    private val baseUrl: String
) {

    /**
     * Declared as an operator so that an instance can be called like a composable function from
     * inside a lazy list item block.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = stringResource(R.string.welcome),
            color = Color.White,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.h5
        )
        Spacer(modifier = Modifier.height(20.dp))

        // EMAIL
        BlablaOutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            label = stringResource(R.string.email),
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(10.dp))

        // PASSWORD
        Text(text = stringResource(R.string.password))
        // The visibility flag is remembered locally and starts false, so the password is masked
        // when the form first shows. A toggle survives recomposition but is not shared with the
        // caller.
        val passwordVisible = remember { mutableStateOf(false) }
        BlablaOutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = stringResource(R.string.password_label),
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                val image = if (passwordVisible.value) {
                    // The open-eye icon shows while the password is readable, and a tap on the
                    // button flips the flag back to masked.
                    LucideIcons.Eye
                } else {
                    LucideIcons.EyeOff
                }
                IconButton(
                    onClick = { passwordVisible.value = !passwordVisible.value },
                    content = {
                        Icon(image, contentDescription = "Toggle password visibility", tint = Color.White)
                    }
                )
            }
        )

        Spacer(modifier = Modifier.height(20.dp))

        // Messages are resolved during composition and handed to the click handler
        val connectingMessage = stringResource(R.string.connecting)
        val tokenNotReceivedMessage = stringResource(R.string.tokenNonRecu)
        val connectionFailedMessage = stringResource(R.string.connexionFailed)

        // Login Button
        BlablaButton(
            onClick = {
                if (email.value.isNotEmpty() && password.value.isNotEmpty()) {
                    // The click does anything only when both fields are non-empty. If either field
                    // is blank, no toast appears and no request is sent.
                    Toast.makeText(
                        context,
                        connectingMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                    // The requests run on the caller's scope, so they follow that scope's lifetime
                    // and not this composable's.
                    coroutineScope.launch {
                        // This is a var because the same variable first holds the first-call
                        // token, then its stripped form, and finally the connect response.
                        var token = withContext(Dispatchers.IO) {
                            APIBlaBlaCoroutines.apiCall(
                                APIBlaBlaCoroutines.getTokenUri(
                                    apiKey,
                                    siteUrl
                                ))
                        }

                        // The provider update and any toast happen on the main dispatcher, after
                        // the IO call has returned.
                        withContext(Dispatchers.Main) {
                            if (token != null) {
                                // The provider stores the token exactly as returned. Only the
                                // quote-stripped form goes into the connect request.
                                tokenProvider.setAccessToken(token)
                                // removeQuotes can return null. In that case the check below ends
                                // the coroutine without a toast, even though the raw token was
                                // already stored.
                                token = removeQuotes(token)
                            } else {
                                Toast.makeText(context, tokenNotReceivedMessage, Toast.LENGTH_SHORT).show()
                            }
                        }

                        // Without a first-call token there is nothing to connect with.
                        if (token == null) return@launch
                        // Email and password are read when the coroutine reaches this line, not
                        // when the button was clicked. Edits made during the first request are
                        // therefore the ones sent.
                        token = withContext(Dispatchers.IO) {
                            APIBlaBlaCoroutines.apiCall(
                                APIBlaBlaCoroutines.connectUserUri(
                                    email.value,
                                    password.value,
                                    token
                                ))
                        }

                        withContext(Dispatchers.Main) {
                            if (token != null) {
                                // The connect response overwrites the first-call token in the
                                // provider, again in its raw, unstripped form.
                                tokenProvider.setAccessToken(token)
                                // onLoginSuccess receives the quote-stripped connect response: the
                                // user's own token.
                                removeQuotes(token)?.let(onLoginSuccess)
                            } else {
                                // On failure the provider keeps the first-call token, and nothing
                                // else changes. The user can press login again, which repeats both
                                // requests.
                                Toast.makeText(context, connectionFailedMessage, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            },
            text = stringResource(R.string.login)
        )

        Spacer(modifier = Modifier.height(10.dp))

        // Signup Button in success color
        Button(
            colors = ButtonDefaults.buttonColors(success, Color.White),
            onClick = onCreateAccount,
            content = { Text(stringResource(R.string.create_an_account), fontWeight = FontWeight.Bold, fontSize = 17.sp)}
        )

        Spacer(modifier = Modifier.height(10.dp))

        // Builds a view intent for baseUrl followed by /forgot-password and starts it from the
        // supplied context, so the page opens in whatever app handles that URI, usually a browser.
        TextButton(
            onClick = {
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("$baseUrl/forgot-password")
                )
                context.startActivity(browserIntent)
            },
            content = {
                Text(
                    text = stringResource(R.string.forgot_password),
                    color = Color.LightGray
                )
            }
        )
    }
}
