package via.rider.features.live_activity.view_controller

/** Which box of the live trip notification shows the driver and the vehicle. */
sealed class DriverVanState {
    object FullDriver : DriverVanState()
    object PartialDriver : DriverVanState()
    object QrCode : DriverVanState()
    object Hidden : DriverVanState()
}
