/*
 * Parses the list of travel reasons from the backend's answer.
 */
package via.rider.frontend.response

import org.json.JSONObject
import via.rider.frontend.entity.travelreason.TravelReasonDetails

class TravelReasonsResponse(val travelReasonDetailsList: List<TravelReasonDetails>?) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): TravelReasonsResponse {
            // A missing travel_reasons array gives a null list rather than an empty one. An entry
            // that lacks type or text throws JSONException.
            val reasons = json.optJSONArray("travel_reasons") ?: return TravelReasonsResponse(null)
            return TravelReasonsResponse((0 until reasons.length()).map { reasons.getJSONObject(it) }
                .map { TravelReasonDetails(it.getString("type"), it.getString("text")) })
        }
    }
}
