package via.rider.features.live_activity.ui

import java.io.Serializable
import via.rider.features.live_activity.data.TripPushNotificationRideStatus

/**
 * What the live trip notification shows, built from a trip push.
 */
data class TripDetailsNotificationUIModel(
    val title: String?,
    val text: String?,
    val eta: String?,
    val etaTs: Long?,
    val riderId: Long?,
    val visualId: String?,
    val showQr: Boolean,
    val pushNotificationRideStatus: TripPushNotificationRideStatus?,
    val driverDetailsUiModel: DriverDetailsUiModel?
) : Serializable

/** The driver and vehicle; driverImage is the URI of the driver's picture. */
data class DriverDetailsUiModel(
    val driverName: String?,
    val carModel: String?,
    val plateNumber: String?,
    val driverImage: String?
) : Serializable
