/*
 * Reads the rider's first and last name back from the shared preferences into a UserProfile.
 */
package via.rider.util

import android.content.Context
import via.rider.frontend.entity.user.UserProfile
import via.rider.repository.BaseRepository

/** The signed-in rider's profile, as sign-in stored it. */
class ProfileProvider(context: Context) : BaseRepository(context) {

    /**
     * The first name's key alone decides presence, so the last name can still be null.
     */
    val userProfile: UserProfile?
        get() = if (prefs.contains(FIRST_NAME)) UserProfile(prefs.getString(FIRST_NAME, null), prefs.getString(LAST_NAME, null)) else null

    companion object {
        const val FIRST_NAME = "via.rider.repository.PROFILE_FIRST_NAME"
        const val LAST_NAME = "via.rider.repository.PROFILE_LAST_NAME"
    }
}
