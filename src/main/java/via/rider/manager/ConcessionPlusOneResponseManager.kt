package via.rider.manager

import android.content.Context
import org.json.JSONObject
import via.rider.frontend.entity.auth.Credentials
import via.rider.frontend.entity.plusone.PlusOneType
import via.rider.frontend.entity.user.UserProfile
import via.rider.frontend.response.PassengerTypes
import via.rider.infra.frontend.BackendRequest
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.interfaces.ActionCallback

/**
 * Loads the passenger types of a city, and keeps the types the rider has counted.
 */
class ConcessionPlusOneResponseManager private constructor() {

    /**
     * The types of the last response handed on, whose counts the rider changes. A new response
     * is handed on before it replaces them, so its receiver can carry the rider's counts over.
     */
    var plusOneTypes: List<PlusOneType>? = null

    fun loadPlusOneTypes(
        context: Context,
        responseListener: ResponseListener<PassengerTypes>,
        errorListener: ErrorListener,
        progressCallback: ActionCallback<Boolean>,
        credentials: Credentials,
        cityId: Long,
        userProfile: UserProfile
    ) {
        progressCallback.call(true)
        val body = JSONObject()
            .put("city_id", cityId)
            .put("profile", JSONObject().put("first_name", userProfile.firstName).put("last_name", userProfile.lastName))
        BackendRequest.post(context, "passenger_types", credentials, body, { PassengerTypes.fromJson(it) },
            {
                responseListener.onResponse(it)
                plusOneTypes = it.plusOneType
            },
            errorListener)
    }

    companion object {
        private val instance = ConcessionPlusOneResponseManager()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getTotalPassengersCount(plusOneTypes: List<PlusOneType>) = plusOneTypes.sumOf { it.currentPassengersCount }
    }
}
