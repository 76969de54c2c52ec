/*
 * Checks that the ticket, travel-reason and passenger-type requests each hand their failure to
 * their error callback. Each test signs in against TestBackend, sets up one failure (a changed
 * token, an unknown city or a stopped server), fires all three requests and compares the collected
 * exceptions.
 */
package via.rider

import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import via.rider.activities.MapActivityKt
import via.rider.components.details.BookingDetailsViewModel
import via.rider.infra.frontend.repository.core.Resource
import via.rider.manager.ConcessionPlusOneResponseManager
import via.rider.model.viewModel.tickets.TicketsViewModel
import via.rider.repository.BaseRepository
import via.rider.repository.CredentialsRepository
import via.rider.util.ProfileProvider

/** The error paths of the three backend requests: tickets, travel reasons, passenger types. */
@RunWith(RobolectricTestRunner::class)
class BackendErrorsTest {

    /**
     * Built when JUnit constructs the test instance, so before setUp starts the backend, and each
     * test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(MapActivityKt::class.java).setup().get()

    @Before
    fun setUp() = TestBackend.start()

    @After
    fun tearDown() = TestBackend.stop()

    /**
     * Slot 0 holds the tickets error, slot 1 the travel-reason error and slot 2 the passenger-type
     * error. The wait ends only once all three are filled, so a request that never fails keeps
     * waitUntil waiting.
     */
    private fun errorsOfEachRequest(): List<Exception> {
        val errors = arrayOfNulls<Exception>(3)
        val tickets = TicketsViewModel()
        tickets.ticketsLiveData.observeForever { if (it.status == Resource.Status.ERROR) errors[0] = it.error }
        tickets.loadTickets(activity.currentUser, activity.clientDetails, activity.currentCityId, activity.currentUser.id)
        BookingDetailsViewModel().observe(activity, {}, {}, { errors[1] = it })
        // The !! on the city and the profile rely on signIn having stored both.
        ConcessionPlusOneResponseManager.getInstance().loadPlusOneTypes(activity, {}, { errors[2] = it }, {},
            activity.currentUser, activity.currentCityId!!, ProfileProvider(activity).userProfile!!)
        TestBackend.waitUntil { errors.all { it != null } }
        return errors.map { it!! }
    }

    @Test
    fun aRefusedRiderGetsTheServersMessage() {
        TestBackend.signIn(1, 10)
        // commit writes synchronously, so the requests below already carry the replaced token.
        BaseRepository.preferences(activity).edit().putString(CredentialsRepository.RIDER_TOKEN, "stolen").commit()
        assertEquals(List(3) { "Your session has expired. Please sign in again." }, errorsOfEachRequest().map { it.message })
    }

    @Test
    fun anUnknownCityGetsTheServersMessage() {
        TestBackend.signIn(1, 99)
        assertEquals(List(3) { "This service is not available in your city." }, errorsOfEachRequest().map { it.message })
    }

    @Test
    fun aServerThatIsDownGivesAConnectionErrorWithoutMessage() {
        TestBackend.signIn(1, 10)
        TestBackend.stop()
        val errors = errorsOfEachRequest()
        assertEquals(List(3) { null }, errors.map { it.message })
        assertTrue(errors.all { it.cause is IOException })
    }
}
