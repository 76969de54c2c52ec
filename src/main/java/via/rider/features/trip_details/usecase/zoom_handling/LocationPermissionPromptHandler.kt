/*
 * Shows one location-permission prompt through the rider activity, serving as a function that
 * receives the set of denied permissions.
 */
package via.rider.features.trip_details.usecase.zoom_handling

import abudhabi.healthlink.R
import via.rider.activities.RiderActivity
import via.rider.util.MessageHelper
import via.rider.util.ViaPermission

internal class LocationPermissionPromptHandler(
    private val activity: RiderActivity?
) : (Set<ViaPermission>) -> Unit {
    /**
     * The set's contents are never read, so any call, even with an empty set, shows the same
     * prompt.
     */
    override fun invoke(deniedPermissions: Set<ViaPermission>) {
        // No prompt is shown without an activity.
        if (activity != null) {
            MessageHelper.showMessage(activity, activity.getString(R.string.permission_location_prompt))
        }
    }
}
