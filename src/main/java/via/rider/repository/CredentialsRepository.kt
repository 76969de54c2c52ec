/*
 * Rebuilds the stored credentials from the shared preferences on every read.
 */
package via.rider.repository

import android.content.Context
import via.rider.frontend.entity.auth.Credentials
import via.rider.infra.utils.Optional

/** The credentials that sign-in stored. */
class CredentialsRepository(context: Context) : BaseRepository(context) {

    /**
     * The rider id's key alone decides presence, so the 0 default is never used, and the token may
     * still be null.
     */
    val credentials: Optional<Credentials>
        get() = Optional.ofNullable(
            if (prefs.contains(RIDER_ID)) Credentials(prefs.getLong(RIDER_ID, 0), prefs.getString(RIDER_TOKEN, null)) else null
        )

    companion object {
        const val RIDER_ID = "via.rider.repository.RIDER_ID"
        const val RIDER_TOKEN = "via.rider.repository.RIDER_TOKEN"
    }
}
