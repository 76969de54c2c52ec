package via.rider.util

import android.Manifest

/** The permissions the app asks the rider for. */
enum class ViaPermission(val manifestPermission: String) {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS)
}
