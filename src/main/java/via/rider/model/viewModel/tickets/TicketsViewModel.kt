/*
 * Sends the rider's ticket request to the backend and publishes its progress through LiveData.
 * loadTickets sets the loading state at once, then the backend's success or error callback
 * replaces it. Observers read ticketsLiveData, a read-only view of the private MutableLiveData
 * that only this class writes.
 */
package via.rider.model.viewModel.tickets

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.json.JSONObject
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.ClientDetails
import via.rider.frontend.entity.auth.Credentials
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.BackendRequest
import via.rider.infra.frontend.repository.core.Resource

/**
 * The rider's tickets in a city: LOADING, then SUCCESS with the response or ERROR.
 */
class TicketsViewModel : ViewModel() {

    private val tickets = MutableLiveData<Resource<GetTicketsResponse>>()

    val ticketsLiveData: LiveData<Resource<GetTicketsResponse>>
        get() = tickets

    fun loadTickets(credentials: Credentials, clientDetails: ClientDetails, cityId: Long?, riderId: Long) {
        tickets.value = Resource.loading()
        // A null cityId goes through JSONObject's put(String, Object), which leaves the city_id
        // key out of the body rather than writing null.
        val body = JSONObject()
            .put("client_details", JSONObject().put("app_id", clientDetails.appId).put("os_version", clientDetails.osVersion))
            .put("city_id", cityId)
            .put("rider_id", riderId)
        BackendRequest.post(ViaRiderApplication.getInstance(), "tickets", credentials, body, { GetTicketsResponse.fromJson(it) },
            { tickets.value = Resource.success(it) },
            { tickets.value = Resource.error(it) })
    }
}
