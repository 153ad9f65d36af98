package ch.sysavik.app.data.model

import android.content.Context
import android.provider.ContactsContract
import android.util.Patterns

/**
 * Utility object for accessing device contacts and extracting email addresses.
 * Provides a method to retrieve all contacts with valid email addresses
 * from the user's contact list. All operations are performed synchronously and
 * should be invoked from a background thread or coroutine.
 */
object ContactUtils {

   /**
    * Represents a contact entry containing a display name and an email address.
    *
    * @property name Display name of the contact ("Inconnu" when the contact has none).
    * @property email Email address of the contact (validated before inclusion).
    */
   data class ContactEmail(val name: String, val email: String)

   /**
    * Loads all device contacts that contain a valid email address.
    *
    * Uses the ContentResolver provider to query:
    * - CommonDataKinds.Email.CONTENT_URI
    *
    * The method:
    * - Reads the DISPLAY_NAME and ADDRESS fields
    * - Validates email syntax using Patterns.EMAIL_ADDRESS
    * - Ignores contacts without valid emails
    * - Sorts results alphabetically by name
    *
    * Note: ContentResolver queries are blocking and should NOT run on the main thread.
    *
    * @param context Android context used to access the ContentResolver.
    * @return A list of ContactEmail objects containing display names and valid email addresses.
    */
   fun loadContactsWithEmail(context: Context): List<ContactEmail> {
      val contacts = mutableListOf<ContactEmail>()

      /**
       * One row per email address, so a contact with several addresses yields several entries; the
       * provider sorts rows by display name.
       */
      val cursorEmail = context.contentResolver.query(
         ContactsContract.CommonDataKinds.Email.CONTENT_URI,
         arrayOf(
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.Contacts.DISPLAY_NAME
         ),
         null,
         null,
         ContactsContract.Contacts.DISPLAY_NAME + " ASC"
      )

      /**
       * A null cursor yields an empty list; use closes the cursor even if reading throws.
       */
      cursorEmail?.use { cursor ->
         val emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)
         val nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)

         while (cursor.moveToNext()) {
            val email = cursor.getString(emailIndex)
            // A missing name keeps the row under the fallback label.
            val name = cursor.getString(nameIndex) ?: "Inconnu"
            // Null or malformed addresses are skipped; duplicates are kept.
            if (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
               contacts.add(ContactEmail(name, email))
            }
         }
      }
      /**
       * Order is the cursor's, so fallback-named rows are not re-sorted under their label.
       */
      return contacts
   }
}
