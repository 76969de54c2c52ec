package via.rider.components.passengers

import android.content.Context
import androidx.lifecycle.ViewModel
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.auth.Credentials
import via.rider.frontend.entity.city.City
import via.rider.frontend.entity.user.UserProfile
import via.rider.frontend.response.PassengerTypes
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.Optional
import via.rider.manager.ConcessionPlusOneResponseManager
import via.rider.repository.CityRepository
import via.rider.repository.CredentialsRepository
import via.rider.util.ProfileProvider

/**
 * Reads credentials, city and profile afresh on each call, so changes between calls are picked up.
 */
class PassengersViewModel : ViewModel() {

    /** Load required parameters in order to get the plus one types, if all the data is available call
     *  [ConcessionPlusOneResponseManager.loadPlusOneTypes] and fire the request, otherwise report an
     *  error without details to the error listener
     *
     * @param context          Context for the request
     * @param progressCallback Callback for the loading state
     * @param responseListener Callback for receiving the successful response
     * @param errorListener    Callback for receiving error information
     */
    fun loadPlusOneTypes(context: Context, progressCallback: ActionCallback<Boolean>,
                         responseListener: ResponseListener<PassengerTypes>, errorListener: ErrorListener) {
        val credentials = getCredentials()
        val city: City? = CityRepository(ViaRiderApplication.getInstance()).city

        val userProfile = getUserProfile()
        // If any input is missing, the error listener gets null and progressCallback is never
        // called. The caller's loading state is therefore left as it was, and no request is made.
        if (credentials == null || city == null || userProfile == null) {
            logger.error("Missing info for calling the loadPlusOneTypes API")
            errorListener.onErrorResponse(null)
        } else {
            ConcessionPlusOneResponseManager.getInstance().loadPlusOneTypes(context, responseListener, errorListener, progressCallback, credentials, city.cityId, userProfile)
        }
    }

    /**
     * An empty Optional becomes null so the single missing-data check in loadPlusOneTypes covers
     * it.
     */
    private fun getCredentials(): Credentials? {
        val credentialsRepository: CredentialsRepository = CredentialsRepository(ViaRiderApplication.getInstance())
        val optionalCredentials: Optional<Credentials> = credentialsRepository.credentials
        return if (!optionalCredentials.isPresent) {
            null
        } else optionalCredentials.get()
    }

    private fun getUserProfile(): UserProfile? {
        return ProfileProvider(ViaRiderApplication.getInstance()).userProfile
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(PassengersViewModel::class.java)
    }
}
