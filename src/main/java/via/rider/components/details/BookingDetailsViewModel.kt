package via.rider.components.details

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import org.json.JSONObject
import via.rider.ViaRiderApplication
import via.rider.frontend.response.TravelReasonsResponse
import via.rider.infra.frontend.BackendRequest
import via.rider.infra.frontend.error.APIError
import via.rider.repository.CityRepository
import via.rider.repository.CredentialsRepository

/**
 * Loads the travel reasons of the rider's city.
 */
class BookingDetailsViewModel : ViewModel() {

    /**
     * Reports loading, then hands on the response, which ends the loading, or the error, which
     * leaves ending it to the error's handler. Missing sign-in data is an error without a message.
     */
    fun observe(
        owner: LifecycleOwner,
        progress: Observer<Boolean>,
        response: Observer<TravelReasonsResponse>,
        error: Observer<Exception>
    ) {
        val loading = MutableLiveData(true).apply { observe(owner, progress) }
        val result = MutableLiveData<TravelReasonsResponse>().apply { observe(owner, response) }
        val failure = MutableLiveData<Exception>().apply { observe(owner, error) }
        val application = ViaRiderApplication.getInstance()
        val credentials = CredentialsRepository(application).credentials
        val city = CityRepository(application).city
        if (!credentials.isPresent || city == null) {
            failure.value = APIError(null, null)
            return
        }
        BackendRequest.post(application, "travel_reasons", credentials.get(), JSONObject().put("city_id", city.cityId),
            { TravelReasonsResponse.fromJson(it) },
            {
                loading.value = false
                result.value = it
            },
            { failure.value = it })
    }
}
