/*
 * Shows a read-only outlined text field holding a date-time and, on a click, opens a date dialog
 * and then a time dialog, passing the combined choice to the callback. The caller owns the value:
 * the field only displays `time` and reports new picks, so it shows a change only once the caller
 * passes the new value back in.
 */
package ch.sysavik.app.utils

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

@Composable
fun DateTimePickerField(
    label: String,
    time: LocalDateTime?,
    onDateTimeSelected: (LocalDateTime) -> Unit,
    colors: TextFieldColors = TextFieldDefaults.outlinedTextFieldColors()
) {
    val context = LocalContext.current
    // Day comes first and the hour uses the 24-hour clock; a null time shows as an empty field.
    val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")

    // Opens a date picker, then a time picker, and reports the combined value
    val showDatePicker = remember(time, context, onDateTimeSelected) {
        {
            // With no time set, both dialogs start at the present moment.
            val currentDateTime = LocalDateTime.now()
            val initialDate = time?.toLocalDate() ?: currentDateTime.toLocalDate()
            val initialTime = time?.toLocalTime() ?: currentDateTime.toLocalTime()

            // The date dialog counts months from 0, so the picked month is raised by one and the
            // initial one lowered by one; for example, monthValue 3 opens as month 2.
            DatePickerDialog(context, { _, year, month, day ->
                val selectedDate = LocalDate.of(year, month + 1, day)
                // The time dialog opens only after a date is confirmed, in 24-hour mode, and is
                // seeded with the initial time. Cancelling either dialog reports nothing.
                TimePickerDialog(context, { _, hour, minute ->
                    val selectedDateTime = LocalDateTime.of(selectedDate, LocalTime.of(hour, minute))
                    onDateTimeSelected(selectedDateTime)
                }, initialTime.hour, initialTime.minute, true).show()
            }, initialDate.year, initialDate.monthValue - 1, initialDate.dayOfMonth).show()
        }
    }

    val timeText = time?.format(formatter) ?: ""
    // With enabled set to false the field does not handle input itself, so taps reach the
    // clickable modifier that opens the pickers.
    OutlinedTextField(
        value = timeText,
        readOnly = true,
        enabled = false,
        colors = colors,
        onValueChange = {},
        label = { Text(label) },
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = { showDatePicker() })
    )
}
