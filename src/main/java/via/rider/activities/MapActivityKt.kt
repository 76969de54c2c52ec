package via.rider.activities

/**
 * The app's map screen, which the live trip notification opens.
 */
class MapActivityKt : RiderActivity()
