/*
 * Parses the passenger types a rider may add, together with the cap on the total number of
 * passengers.
 */
package via.rider.frontend.response

import org.json.JSONObject
import via.rider.frontend.entity.plusone.PlusOneType

class PassengerTypes(val plusOneType: List<PlusOneType>, val maximumTotalPassengersCount: Int) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): PassengerTypes {
            // getJSONArray and getInt throw JSONException when a key is missing. A missing name
            // becomes an empty string through optString. Each entry's count seeds
            // currentPassengersCount.
            val types = json.getJSONArray("plus_one_types")
            return PassengerTypes(
                (0 until types.length()).map { types.getJSONObject(it) }
                    .map { PlusOneType(it.getInt("id"), it.optString("name"), it.getInt("count")) },
                json.getInt("maximum_total_passengers_count")
            )
        }
    }
}
