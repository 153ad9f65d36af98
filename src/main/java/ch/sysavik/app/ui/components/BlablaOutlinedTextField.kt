/*
 * Builds the app's single-line outlined text field with a white background. The caller owns the
 * value and receives every edit through onValueChange, and the label is always plain text.
 */
package ch.sysavik.app.ui.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation

/**
 * The app's text field, on a white ground so that its text stays readable on the background
 * images. keyboardType, when given, replaces the keyboard type of keyboardOptions.
 */
@Composable
fun BlablaOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardType: KeyboardType? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null
) {
    // Only the keyboard type is overridden. For example, keyboardType Number with options carrying
    // ImeAction.Done yields Number with Done, because copy keeps the other options. singleLine is
    // fixed to true, so callers cannot get a multi-line field.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = modifier,
        keyboardOptions = if (keyboardType != null) keyboardOptions.copy(keyboardType = keyboardType) else keyboardOptions,
        visualTransformation = visualTransformation,
        trailingIcon = trailingIcon,
        singleLine = true,
        colors = TextFieldDefaults.outlinedTextFieldColors(backgroundColor = Color.White)
    )
}
