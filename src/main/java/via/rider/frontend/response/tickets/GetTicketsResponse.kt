/*
 * Parses the tickets screen's title, subtitle, empty-state message and ticket list.
 */
package via.rider.frontend.response.tickets

import org.json.JSONObject

class GetTicketsResponse(
    val ticketsTitle: String?,
    val ticketsSubTitle: String?,
    val noTicketsMessage: String?,
    val ticketsList: List<Ticket>
) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): GetTicketsResponse {
            // The tickets array is required and throws when absent. The texts use optString with a
            // null fallback, so missing fields stay null rather than empty.
            val tickets = json.getJSONArray("tickets")
            return GetTicketsResponse(
                json.optString("title", null),
                json.optString("subtitle", null),
                json.optString("no_tickets_message", null),
                (0 until tickets.length()).map { tickets.getJSONObject(it) }
                    .map { Ticket(it.optString("title", null), it.optString("description", null)) }
            )
        }
    }
}
