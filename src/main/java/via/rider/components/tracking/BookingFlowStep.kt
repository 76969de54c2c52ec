package via.rider.components.tracking

import abudhabi.healthlink.R

/** The steps of the booking flow, each with its title. */
enum class BookingFlowStep(val titleId: Int) {
    DETAILS(R.string.booking_step_details),
    EXTRA_PASSENGERS(R.string.booking_step_passengers)
}
