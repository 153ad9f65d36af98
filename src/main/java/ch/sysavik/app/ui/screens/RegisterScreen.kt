/*
 * Builds the account registration screen in Compose and sends its form to the server's register
 * endpoint. The screen keeps the four input fields, an error text and a loading flag in remembered
 * state, and the password field also feeds a strength score that colors a progress bar. Pressing
 * the register button sets the loading flag and calls registerUser. registerUser checks that the
 * two passwords match, posts a JSON body with OkHttp on the IO dispatcher, and answers through a
 * success callback or an error callback carrying a short key. handleError turns that key into a
 * localized string shown above the button.
 */
package ch.sysavik.app.ui.screens

import android.content.Context
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ch.sysavik.app.R
import ch.sysavik.app.network.API_PATH
import ch.sysavik.app.network.apiOrigin
import ch.sysavik.app.ui.components.BlablaButton
import ch.sysavik.app.ui.components.BlablaOutlinedTextField
import ch.sysavik.app.ui.components.TopBarWithMenu
import ch.sysavik.app.ui.viewmodel.LanguageViewModel
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Scores a password from 0 to 5, one point per rule met: at least 8 characters, a digit, an
 * uppercase letter, a lowercase letter, and a character from the listed symbol set. For example,
 * "Abcdefg1" scores 4 and "Abcdefg1!" scores 5. An empty string scores 0.
 */
fun evaluatePasswordStrength(password: String): Int {
    var score = 0
    if (password.length >= 8) score++
    if (password.any { it.isDigit() }) score++
    if (password.any { it.isUpperCase() }) score++
    if (password.any { it.isLowerCase() }) score++
    if (password.any { it in "!@#\$%^&*()-_=+[]{}|;:,.<>?/`~" }) score++
    return score
}

/**
 * Returns before the request finishes; the outcome arrives only through the callbacks. onError
 * receives a key rather than display text: passwords_do_not_match, invalid_email, invalid_pseudo,
 * unknown_error or network_error.
 */
fun registerUser(
    email: String,
    pseudo: String,
    password: String,
    confirmPassword: String,
    selectedLanguage: String,  // Langue sélectionnée
    onRegisterSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    Log.d("REGISTER","On est dans la fonction registerUser")

    // The match check runs before any network work. On a mismatch, onError runs synchronously on
    // the caller's thread, not on the main dispatcher.
    if (password != confirmPassword) {
        onError("passwords_do_not_match")
        return
    }

    // A new client is created on every call.
    val client = OkHttpClient()
    // Both password fields and the language code go into the JSON body next to email and pseudo.
    val requestBody = JSONObject().apply {
        put("email", email)
        put("pseudo", pseudo)
        put("password", password)
        put("confirmPassword", confirmPassword)
        put("language", selectedLanguage)
    }.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

    // The URL is the result of apiOrigin followed by API_PATH, with "register" appended.
    val request = Request.Builder()
        .url("${apiOrigin("https://api.example")}${API_PATH}register")
        .post(requestBody)
        .build()

    // execute() blocks, so the call runs on the IO dispatcher. This scope is not tied to any
    // lifecycle, so the request continues and its callbacks still run after the screen is gone.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val response = client.newCall(request).execute()
            // The whole body is read here, on the IO thread, before switching to the main
            // dispatcher.
            val responseBody = response.body?.string()

            // Both callbacks run on the main dispatcher, so they can update Compose state
            // directly.
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                Log.d("REGISTER","Réponse API: $responseBody")

                onRegisterSuccess()

                } else {
                    // Un corps d'erreur non JSON est traité comme une erreur inconnue
                    val errorJson = try {
                        // A missing body becomes an empty object, which has no "errors" entry and
                        // ends as unknown_error.
                        JSONObject(responseBody ?: "{}")
                    } catch (e: JSONException) {
                        JSONObject()
                    }
                    // optJSONObject gives null when "errors" is absent or is not an object, and
                    // the null-safe checks below then fall through to unknown_error.
                    val errors = errorJson.optJSONObject("errors")

                    // The errors object is matched by substring on its full JSON text, so values
                    // count as well as keys. Email is tested first: {"email":…,"pseudo":…} yields
                    // invalid_email.
                    onError(when {
                    errors?.toString()?.contains("email") == true -> "invalid_email"
                    errors?.toString()?.contains("pseudo") == true -> "invalid_pseudo"
                        else -> "unknown_error"
                    })
                }
            }
        } catch (e: IOException) {
            // Only IOException reaches this branch. An error HTTP status is handled above as a
            // normal response.
            withContext(Dispatchers.Main) {
                onError("network_error")
                Log.e("REGISTER","Erreur: ${e.message}")
            }
        }
    }
}

/**
 * The composable that draws the registration form and wires its button to registerUser.
 */
@Composable
fun RegisterScreen(
    onRegisterSuccess: () -> Unit,
    onNavigateToLogin: () -> Unit,
    languageViewModel: LanguageViewModel = viewModel(),  // Utiliser le même modèle
    navController: NavHostController,
    selectedLanguage: String
) {
    // These values survive recomposition through remember, but not a configuration change.
    val email = remember { mutableStateOf("") }
    val pseudo = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // The language shown in the top bar and sent with the request comes from this view model flow.
    val selectedLanguage by languageViewModel.selectedLanguage.collectAsState()  // Récupère la langue sélectionnée
    // derivedStateOf recomputes the score only when password.value changes.
    val passwordStrength = remember { derivedStateOf { evaluatePasswordStrength(password.value) } }

    // A score of 0 is red, 1 is yellow, 2 is the third color, and 3 to 5 are green. For example,
    // "abc" scores 1 and shows yellow.
    val strengthColor = when (passwordStrength.value) {
        0 -> Color.Red
        1 -> Color.Yellow
        2 -> Color(0xFFFFA500)
        else -> Color.Green
    }

    // The key is Unit, so initialize runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        languageViewModel.initialize(context)
    }

    // Convertit une clé d'erreur en message localisé
    fun handleError(context: Context, errorMessage: MutableState<String>, errorKey: String) {
        // Any key not listed falls through to the generic message. This includes unknown_error and
        // the exception text passed from the button's catch block.
        val localizedError = when (errorKey) {
            "invalid_email" -> context.getString(R.string.error_invalid_email)
            "invalid_pseudo" -> context.getString(R.string.error_invalid_pseudo)
            "passwords_do_not_match" -> context.getString(R.string.error_passwords_do_not_match)
            "network_error" -> context.getString(R.string.error_network)
            else -> context.getString(R.string.unexpected_error)
        }
        errorMessage.value = localizedError
    }

    // imePadding keeps the form above the keyboard. The two extra paddings keep it clear of the
    // navigation bar and the status bar.
    Box(
        modifier = Modifier // Modificateur de la boîte
            .fillMaxSize()
            .imePadding()
            .padding(bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding())
            .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding())
    ) {
        // The image is drawn first, so the top bar and the form draw over it.
        Image(
            painter = painterResource(id = R.drawable.splash_512),
            // Image de fond
            contentDescription = "Background Image",
            // Description du fond
            modifier = Modifier.fillMaxSize(),
            // Modificateur de l'image de fond
            contentScale = ContentScale.Crop
            // Échelle de contenu de l'image de fond
        )

        TopBarWithMenu(
            title = stringResource(R.string.sinscrire),
            selectedLanguage = selectedLanguage,
            navController
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .align(Alignment.Center), // Centre le Column dans le Box
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = stringResource(id = R.string.register_screen_title), style = MaterialTheme.typography.h6)
            Spacer(modifier = Modifier.height(20.dp))

            BlablaOutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it },
                label = stringResource(id = R.string.email),
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(10.dp))

            BlablaOutlinedTextField(
                value = pseudo.value,
                onValueChange = { pseudo.value = it },
                label = stringResource(id = R.string.pseudo_label),
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(10.dp))

            BlablaOutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                label = stringResource(id = R.string.password_label),
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                visualTransformation = PasswordVisualTransformation()
            )
            Spacer(modifier = Modifier.height(10.dp))

            // Progress is the score divided by 5, so a score of 3 fills 0.6 of the bar.
            LinearProgressIndicator(
                progress = passwordStrength.value / 5f,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp),
                color = strengthColor,
                backgroundColor = Color.Gray.copy(alpha = 0.3f)
            )
            Spacer(modifier = Modifier.height(10.dp))

            BlablaOutlinedTextField(
                value = confirmPassword.value,
                onValueChange = { confirmPassword.value = it },
                label = stringResource(id = R.string.confirm_password_label),
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                visualTransformation = PasswordVisualTransformation()
            )
            Spacer(modifier = Modifier.height(20.dp))


            // Two empty fields count as matching, so the form starts with a green check.
            val matchColor = if (password.value == confirmPassword.value) Color.Green else Color.Red
            Icon(
                imageVector = if (password.value == confirmPassword.value) Icons.Default.CheckCircle else Icons.Default.Close,
                contentDescription = "Password Match Indicator",
                tint = matchColor,
                modifier = Modifier.size(24.dp)
            )
            Spacer(modifier = Modifier.height(20.dp))


            // The message stays until handleError writes a new one. Neither a new submit nor a
            // successful registration clears it.
            if (errorMessage.value.isNotEmpty()) {
                Text(text = errorMessage.value, color = MaterialTheme.colors.error)
                Spacer(modifier = Modifier.height(10.dp))
            }


            // While loading, the spinner replaces both the button and the login link, which blocks
            // a second submit.
            if (isLoading.value) {
                CircularProgressIndicator() // Affiche un indicateur de chargement
            } else {
                BlablaButton(
                    onClick = {
                        isLoading.value = true
                        CoroutineScope(Dispatchers.IO).launch {
                            // registerUser returns as soon as it has launched its own coroutine.
                            // This try therefore covers only the synchronous part, such as the
                            // match check and building the request.
                            try {
                                registerUser(
                                    email = email.value,
                                    pseudo = pseudo.value,
                                    password = password.value,
                                    confirmPassword = confirmPassword.value,
                                    selectedLanguage = selectedLanguage.language,
                                    onRegisterSuccess = {
                                        isLoading.value = false
                                        onRegisterSuccess()
                                    },
                                    onError = { errorKey ->

                                        isLoading.value = false
                                        handleError(context, errorMessage, errorKey)
                                    }
                                )
                            } catch (e: Exception) {
                                // The text passed below is not a known key, so handleError shows
                                // the generic unexpected-error string.
                                isLoading.value = false
                                handleError(context, errorMessage, "Erreur inattendue: ${e.message}")
                            }
                        }
                    },
                    text = stringResource(id = R.string.register_button),
                    modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.Start)
                )
                // Spacing between the register button and the login link.
                Spacer(modifier = Modifier.height(16.dp))

                // Bouton ou lien pour naviguer vers l'écran de connexion
                TextButton(onClick = {onNavigateToLogin()},
                    content = ComposableSingletonsRegisterScreen.LoginLinkLabel
                )


            }

        }
    }
}
