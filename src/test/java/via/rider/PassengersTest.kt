/*
 * Drives the extra-passengers view inside a map activity against the stub backend that setUp
 * starts and tearDown stops. Each test loads the rows through show, which waits for the
 * asynchronous answer, then clicks row buttons and reads the counts. failWith covers the error
 * dialogs: it checks the message and presses the button while a BusRecorder catches what is
 * posted.
 */
package via.rider

import abudhabi.healthlink.R
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import via.rider.activities.MapActivityKt
import via.rider.components.passengers.ExtraPassengersView
import via.rider.components.passengers.PassengerElementView
import via.rider.components.tracking.BookingFlowStep
import via.rider.components.tracking.BookingFlowTracker
import via.rider.eventbus.event.BookingStepEvent
import via.rider.eventbus.event.NotLoggedInEvent
import via.rider.eventbus.event.PassengersSubmitEvent
import via.rider.manager.ConcessionPlusOneResponseManager
import via.rider.repository.BaseRepository
import via.rider.repository.CredentialsRepository

@RunWith(RobolectricTestRunner::class)
class PassengersTest {

    private val activity = Robolectric.buildActivity(MapActivityKt::class.java).setup().get()
    private val view = ExtraPassengersView(activity)

    @Before
    fun setUp() {
        TestBackend.start()
        // Both singletons are set before each test rather than keeping what an earlier test left;
        // tests that need flow steps start the flow again.
        BookingFlowTracker.getInstance().startFlow(emptyList())
        ConcessionPlusOneResponseManager.getInstance().plusOneTypes = null
        activity.setContentView(view)
        view.activityForErrorDialog = activity
    }

    @After
    fun tearDown() = TestBackend.stop()

    private fun rows() = view.findViewById<LinearLayout>(R.id.llChangePassengersList).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as PassengerElementView }
    }

    private fun PassengerElementView.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PassengerElementView.enabled(id: Int) = findViewById<View>(id).isEnabled
    private fun counts() = rows().map { it.text(R.id.tvPassengerCount) }

    private fun show() {
        view.showPassengers()
        // The loading animation shows right after the call, so the answer arrives later; the wait
        // idles the main looper until the scroll view shows, failing after 10 s.
        assertTrue(view.findViewById<View>(R.id.lavLottieLoadingProgress).visibility == View.VISIBLE)
        TestBackend.waitUntil { view.findViewById<View>(R.id.svMain).visibility == View.VISIBLE }
    }

    private fun failWith(message: String, action: () -> Unit): BusRecorder {
        // getLatestAlertDialog keeps returning the last dialog shown, so the wait is for a
        // different one.
        val earlier = ShadowAlertDialog.getLatestAlertDialog()
        action()
        TestBackend.waitUntil { ShadowAlertDialog.getLatestAlertDialog() !== earlier }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(message, shadowOf(dialog).message)
        // Registered after the message check, the recorder holds only what the positive button
        // posts.
        val bus = BusRecorder()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.waitUntil { !dialog.isShowing }
        return bus
    }

    @Test
    fun countsPassengersUpToTheLimitsAndSubmitsThem() {
        TestBackend.signIn(1, 10)
        BookingFlowTracker.getInstance().startFlow(listOf(BookingFlowStep.DETAILS.name, BookingFlowStep.EXTRA_PASSENGERS.name))
        var next: Boolean? = null
        view.setEnableNextButtonObserver { next = it }
        show()
        assertEquals(true, next)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.flowTrackingHeader).visibility)
        assertEquals(listOf("Companion", "Child"), rows().map { it.text(R.id.tvPassengerTypeName) })
        assertEquals(listOf("1", "0"), counts())
        // The first row starts at one and the second at zero, and neither can be reduced yet.
        assertEquals(listOf(false, false), rows().map { it.enabled(R.id.btnRemovePassenger) })

        // Three adds take the counts to 1 and 3, where neither row can add and both can remove.
        repeat(3) { rows()[1].findViewById<View>(R.id.btnAddPassenger).performClick() }
        assertEquals(listOf("1", "3"), counts())
        assertEquals(listOf(false, false), rows().map { it.enabled(R.id.btnAddPassenger) })
        assertEquals(listOf(true, true), rows().map { it.enabled(R.id.btnRemovePassenger) })

        // The second click here finds the first row at zero and changes nothing; the two removes
        // below leave a total of one, where no row can remove.
        repeat(2) { rows()[0].findViewById<View>(R.id.btnRemovePassenger).performClick() }
        assertEquals(listOf("0", "3"), counts())
        repeat(2) { rows()[1].findViewById<View>(R.id.btnRemovePassenger).performClick() }
        assertEquals(listOf("0", "1"), counts())
        assertEquals(listOf(false, false), rows().map { it.enabled(R.id.btnRemovePassenger) })
        assertEquals(listOf(true, true), rows().map { it.enabled(R.id.btnAddPassenger) })

        val bus = BusRecorder()
        view.submitPassengers()
        // The event is read without waiting, so submitting posts it on this thread.
        val event = bus.events.single() as PassengersSubmitEvent
        assertEquals(listOf(0, 1), event.passengers!!.map { it.currentPassengersCount })
    }

    @Test
    fun countsSurviveAReload() {
        TestBackend.signIn(1, 10)
        show()
        rows()[1].findViewById<View>(R.id.btnAddPassenger).performClick()
        show()
        // The reload keeps the added child rather than going back to 1 and 0.
        assertEquals(listOf("1", "1"), counts())
    }

    @Test
    fun missingSignInDataShowsTheGenericErrorWhoseButtonLeaves() {
        val generic = "Something went wrong. Please try again."
        // With no sign-in stored and no flow steps, the button posts NotLoggedInEvent; with a flow
        // step, the same error posts BookingStepEvent.
        assertTrue(failWith(generic) { view.showPassengers() }.events.single() is NotLoggedInEvent)
        BookingFlowTracker.getInstance().startFlow(listOf(BookingFlowStep.EXTRA_PASSENGERS.name))
        assertTrue(failWith(generic) { view.showPassengers() }.events.single() is BookingStepEvent)
    }

    @Test
    fun aServerErrorAfterRowsShowsThemAgain() {
        TestBackend.signIn(1, 10)
        show()
        // commit writes at once, so the next request carries a token the stub does not match to
        // rider 1, and it answers with 401 and this message.
        BaseRepository.preferences(activity).edit().putString(CredentialsRepository.RIDER_TOKEN, "stolen").commit()
        val bus = failWith("Your session has expired. Please sign in again.") { view.showPassengers() }
        assertTrue(bus.events.isEmpty())
        // That error posts nothing, and the rows loaded before stay on screen.
        assertEquals(listOf("1", "0"), counts())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.svMain).visibility)
    }
}
