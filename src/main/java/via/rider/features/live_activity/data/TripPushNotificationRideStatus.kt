package via.rider.features.live_activity.data

/** The ride's status that a trip push carries. */
enum class TripPushNotificationRideStatus {
    WAIT_FOR_RIDE,
    DRIVER_IS_HERE,
    ON_BOARD
}
