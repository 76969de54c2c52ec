package via.rider.analytics.logs.tickets

/** The tickets screen's load result: its source, "success" or "fail", and the tickets' count. */
data class TicketLoadResultAnalyticsEvent(val source: String, val result: String, val ticketsCount: String)

/** A click of the tickets screen's "back" or "next" button. */
data class TicketActionClickAnalyticsEvent(val action: String)
