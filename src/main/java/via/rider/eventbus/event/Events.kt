package via.rider.eventbus.event

import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.frontend.entity.plusone.PlusOneType

/** Leaves the current booking step. */
class BookingStepEvent

/** The rider is not signed in, or not in a booking flow: leaves the booking. */
class NotLoggedInEvent

/** The passengers the rider chose for the booking. */
class PassengersSubmitEvent(val passengers: List<PlusOneType>?, val plusOneTypes: List<PlusOneType>?)

/** The rider picked an inter-modal option. */
class InterModalSelectedEvent(val interModalData: InterModalData)
