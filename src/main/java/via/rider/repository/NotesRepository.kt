/*
 * Keeps the rider's pickup and dropoff notes in the shared preferences. Each getInstance call
 * makes a new instance, so instances share the notes only through the preferences file.
 */
package via.rider.repository

import android.content.Context

/** The rider's notes to the driver for pickup and dropoff. */
class NotesRepository private constructor(context: Context) : BaseRepository(context) {

    /**
     * Setting null removes the key, since putString treats a null value like remove. apply updates
     * memory at once, so a read right after sees the new value.
     */
    var pickupNotes: String?
        get() = prefs.getString(PICKUP_NOTES, null)
        set(value) = prefs.edit().putString(PICKUP_NOTES, value).apply()

    var dropoffNotes: String?
        get() = prefs.getString(DROPOFF_NOTES, null)
        set(value) = prefs.edit().putString(DROPOFF_NOTES, value).apply()

    /**
     * Clears both notes in one edit.
     */
    fun drop() {
        prefs.edit().remove(PICKUP_NOTES).remove(DROPOFF_NOTES).apply()
    }

    companion object {
        private const val PICKUP_NOTES = "via.rider.repository.PICKUP_NOTES"
        private const val DROPOFF_NOTES = "via.rider.repository.DROPOFF_NOTES"

        @JvmStatic
        fun getInstance(context: Context) = NotesRepository(context)
    }
}
