/*
 * Writes the chosen travel reason under one preferences key. Nothing here reads it back, and each
 * getInstance call makes a new instance.
 */
package via.rider.repository

import android.content.Context

/** The travel reason the rider picked for the booking. */
class TravelReasonRepository private constructor(context: Context) : BaseRepository(context) {

    fun save(travelReasonType: String) {
        prefs.edit().putString(TRAVEL_REASON, travelReasonType).apply()
    }

    companion object {
        const val TRAVEL_REASON = "via.rider.repository.TRAVEL_REASON"

        @JvmStatic
        fun getInstance(context: Context) = TravelReasonRepository(context)
    }
}
