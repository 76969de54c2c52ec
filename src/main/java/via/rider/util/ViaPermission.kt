package via.rider.util

/** The permissions the app asks the rider for. */
enum class ViaPermission {
    LOCATION,
    NOTIFICATIONS
}
