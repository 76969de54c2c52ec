package via.rider.features.live_activity.data

/** The statuses already shown for one ride. */
data class LiveActivityState(val visualId: String, val pushTypes: MutableSet<TripPushNotificationRideStatus>)
