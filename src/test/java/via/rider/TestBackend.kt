package via.rider

import abudhabi.healthlink.R
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import backend.RiderBackendStub
import com.squareup.otto.Subscribe
import java.net.URI
import java.nio.file.Paths
import org.robolectric.Shadows.shadowOf
import via.rider.eventbus.event.BookingStepEvent
import via.rider.eventbus.event.InterModalSelectedEvent
import via.rider.eventbus.event.NotLoggedInEvent
import via.rider.eventbus.event.PassengersSubmitEvent
import via.rider.repository.BaseRepository
import via.rider.repository.CityRepository
import via.rider.repository.CredentialsRepository
import via.rider.util.ProfileProvider

/** The stub backend on the port of the app's rider_backend_url setting, and sign-in as it stores. */
object TestBackend {
    private var stub: RiderBackendStub? = null

    val app: ViaRiderApplication get() = RuntimeEnvironment.getApplication() as ViaRiderApplication

    @JvmStatic
    fun start(dataFile: String = RiderBackendStub.DEFAULT_DATA) {
        stub = RiderBackendStub.start(URI(app.getString(R.string.rider_backend_url)).port, Paths.get(dataFile))
    }

    @JvmStatic
    fun stop() {
        stub?.stop()
        stub = null
    }

    /** Stores the rider of the data file and the city as sign-in does. */
    @JvmStatic
    fun signIn(riderId: Long, cityId: Long) {
        val rider = stub!!.rider(riderId)
        val profile = rider.getJSONObject("profile")
        BaseRepository.preferences(app).edit()
            .putLong(CredentialsRepository.RIDER_ID, riderId)
            .putString(CredentialsRepository.RIDER_TOKEN, rider.getString("token"))
            .putString(ProfileProvider.FIRST_NAME, profile.getString("first_name"))
            .putString(ProfileProvider.LAST_NAME, profile.getString("last_name"))
            .putLong(CityRepository.CITY_ID, cityId)
            .commit()
    }

    /** Waits for the condition, running the main looper unless idle is false, as answers come from other threads. */
    @JvmStatic
    @JvmOverloads
    fun waitUntil(idle: Boolean = true, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            if (idle) shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

/** Records what the app posts on its bus. */
class BusRecorder {
    val events = mutableListOf<Any>()

    init {
        TestBackend.app.bus.register(this)
    }

    @Subscribe fun on(event: BookingStepEvent) { events += event }
    @Subscribe fun on(event: NotLoggedInEvent) { events += event }
    @Subscribe fun on(event: PassengersSubmitEvent) { events += event }
    @Subscribe fun on(event: InterModalSelectedEvent) { events += event }
}
