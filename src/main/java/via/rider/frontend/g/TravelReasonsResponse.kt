package via.rider.frontend.g

import org.json.JSONObject
import via.rider.frontend.b.p.TravelReasonDetails

class TravelReasonsResponse(val travelReasonDetailsList: List<TravelReasonDetails>?) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): TravelReasonsResponse {
            val reasons = json.optJSONArray("travel_reasons") ?: return TravelReasonsResponse(null)
            return TravelReasonsResponse((0 until reasons.length()).map { reasons.getJSONObject(it) }
                .map { TravelReasonDetails(it.getString("type"), it.getString("text")) })
        }
    }
}
