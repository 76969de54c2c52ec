/*
 * One travel reason: its type and the text that the wheel picker displays.
 */
package via.rider.frontend.entity.travelreason

class TravelReasonDetails(val travelReasonType: String, val travelReasonText: String)
