package via.rider.features.live_activity.analytics

import via.rider.analytics.AnalyticsManager
import via.rider.features.live_activity.data.TripPushNotificationRideStatus

/** The rider was shown a status of the live trip notification. */
data class LiveActivityImpression(
    val riderId: Long?,
    val visualId: String?,
    val pushType: TripPushNotificationRideStatus?,
    val driverName: String?,
    val etaTs: Long?,
    val label: String
) {
    fun track() {
        AnalyticsManager.get().analyticsLogger.trackAnalyticsLog(this)
    }
}
