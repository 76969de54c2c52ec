package via.rider.frontend.b.p

class TravelReasonDetails(val travelReasonType: String, val travelReasonText: String)
