/*
 * Reads two boolean feature flags from the shared preferences on each access. Nothing here writes
 * them.
 */
package via.rider.repository

import android.content.Context

/** The feature toggles; a toggle that is not stored is off. */
class FeatureToggleRepository(context: Context) : BaseRepository(context) {

    /**
     * Tests turn these on by writing the same keys through BaseRepository.preferences.
     */
    val isShowTravelReasonPopup: Boolean
        get() = prefs.getBoolean(SHOW_TRAVEL_REASON_POPUP, false)

    val isPickupAndDropoffNotesEnabled: Boolean
        get() = prefs.getBoolean(PICKUP_AND_DROPOFF_NOTES, false)

    companion object {
        const val SHOW_TRAVEL_REASON_POPUP = "via.rider.repository.SHOW_TRAVEL_REASON_POPUP"
        const val PICKUP_AND_DROPOFF_NOTES = "via.rider.repository.PICKUP_AND_DROPOFF_NOTES"
    }
}
