/*
 * Drives BookingDetailsView on a Robolectric activity against TestBackend. Each test signs in,
 * writes the two feature toggles into the preferences and shows a fresh view. It then checks which
 * sections appear, what the travel-reason picker and the notes store, and what happens after a
 * load error. next records the latest value the view passed to its next-button observer, and
 * BusRecorder captures events posted while a test runs.
 */
package via.rider

import abudhabi.healthlink.R
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDisplay
import java.time.Duration
import via.rider.activities.MapActivityKt
import via.rider.components.CheckableImageView
import via.rider.components.details.BookingDetailsView
import via.rider.components.details.TravelReasonsWheelPicker
import via.rider.components.tracking.BookingFlowStep
import via.rider.components.tracking.BookingFlowTracker
import via.rider.eventbus.event.BookingStepEvent
import via.rider.eventbus.event.NotLoggedInEvent
import via.rider.repository.BaseRepository
import via.rider.repository.FeatureToggleRepository
import via.rider.repository.NotesRepository
import via.rider.repository.TravelReasonRepository

@RunWith(RobolectricTestRunner::class)
class BookingDetailsTest {

    private val activity = Robolectric.buildActivity(MapActivityKt::class.java).setup().get()
    /**
     * Null until the view first calls its next-button observer.
     */
    private var next: Boolean? = null

    @Before
    fun setUp() {
        TestBackend.start()
        // An empty flow by default; a test that needs the step header starts its own flow before
        // showing the view.
        BookingFlowTracker.getInstance().startFlow(emptyList())
    }

    @After
    fun tearDown() = TestBackend.stop()

    private fun toggles(travelReasons: Boolean, notes: Boolean) {
        // Writes both toggles into the preferences file that FeatureToggleRepository reads.
        BaseRepository.preferences(activity).edit()
            .putBoolean(FeatureToggleRepository.SHOW_TRAVEL_REASON_POPUP, travelReasons)
            .putBoolean(FeatureToggleRepository.PICKUP_AND_DROPOFF_NOTES, notes)
            .commit()
    }

    /** A new view of the signed-in rider in the city, shown afresh under the toggles. */
    private fun shown(travelReasons: Boolean, notes: Boolean, city: Long = 10): BookingDetailsView {
        TestBackend.signIn(1, city)
        toggles(travelReasons, notes)
        return newView().also { it.showDetails(true) }
    }

    /**
     * Each call makes a new view and sets it as the activity's content, so the latest view
     * replaces any earlier one on screen.
     */
    private fun newView() = BookingDetailsView(activity).also {
        activity.setContentView(it)
        it.setActivityForErrorDialog(activity)
        it.setEnableNextButtonObserver { enabled -> next = enabled }
    }

    private fun BookingDetailsView.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun BookingDetailsView.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun BookingDetailsView.checked(id: Int) = findViewById<CheckableImageView>(id).isChecked

    @Test
    fun loadsReasonsAndKeepsThePickedReasonAndTheNotes() {
        // Two steps, so the header below reads step 1 of 2.
        BookingFlowTracker.getInstance().startFlow(listOf(BookingFlowStep.DETAILS.name, BookingFlowStep.EXTRA_PASSENGERS.name))
        val view = shown(travelReasons = true, notes = true)
        // With travel reasons on and none picked, the view starts with the next button disabled.
        assertEquals(false, next)
        assertTrue(view.shows(R.id.detailsSkeletonView))
        TestBackend.waitUntil { view.shows(R.id.svMain) }
        assertTrue(!view.shows(R.id.detailsSkeletonView))
        val picker = view.findViewById<TravelReasonsWheelPicker>(R.id.travelReasonsWheelPicker)
        assertArrayEquals(arrayOf("Medical appointment", "Dialysis", "Pharmacy"), picker.displayedValues)
        assertTrue(view.shows(R.id.flowTrackingHeader))
        val header = view.findViewById<ViewGroup>(R.id.flowTrackingHeader)
        assertEquals(listOf("Step 1 of 2", "Trip details"), (1..2).map { (header.getChildAt(it) as TextView).text.toString() })
        val bus = BusRecorder()
        // Child 0 of the header is expected to post exactly one BookingStepEvent.
        header.getChildAt(0).performClick()
        assertTrue(bus.events.single() is BookingStepEvent)

        view.findViewById<View>(R.id.rlTravelReasonTitle).performClick()
        picker.value = 1
        // Setting the picker's value does not fire its listener, so the test calls the listener
        // itself with old value 0 and new value 1, index 1 being Dialysis.
        shadowOf(picker).onValueChangeListener.onValueChange(picker, 0, 1)
        assertEquals("DIALYSIS", BaseRepository.preferences(activity).getString(TravelReasonRepository.TRAVEL_REASON, null))
        assertEquals("Travel reason: Dialysis", view.text(R.id.tvTravelReasonTitle))
        assertEquals("Change travel reason", view.text(R.id.tvTravelReasonSubtitle))
        assertEquals(true, next)

        view.setAddresses("Corniche Road", "Sheikh Khalifa Medical City")
        // Typing is expected to reach NotesRepository at once, with no separate save step.
        view.findViewById<TextView>(R.id.cetNotesPickup).text = "Gate 3"
        assertEquals("Gate 3", NotesRepository.getInstance(activity).pickupNotes)
        val again = newView()
        // showDetails(false) keeps the stored notes, while showDetails(true) below starts over and
        // clears them both on screen and in the repository.
        again.showDetails(false)
        assertEquals("Gate 3", again.text(R.id.cetNotesPickup))
        again.showDetails(true)
        assertEquals("", again.text(R.id.cetNotesPickup))
        assertEquals("", NotesRepository.getInstance(activity).pickupNotes)
    }

    @Test
    fun opensOneSectionAtATime() {
        val view = shown(travelReasons = true, notes = true)
        TestBackend.waitUntil { view.shows(R.id.svMain) }
        view.findViewById<View>(R.id.rlTravelReasonTitle).performClick()
        assertEquals(listOf(true, false), listOf(view.shows(R.id.llTravelReasonContent), view.shows(R.id.llNotesContent)))
        assertTrue(view.checked(R.id.civTravelReasonSelector))
        // Opening one section closes the other and moves the checked selector with it; clicking
        // the open section's title again closes it.
        view.findViewById<View>(R.id.rlNotesTitle).performClick()
        assertEquals(listOf(false, true), listOf(view.shows(R.id.llTravelReasonContent), view.shows(R.id.llNotesContent)))
        assertEquals(listOf(false, true), listOf(view.checked(R.id.civTravelReasonSelector), view.checked(R.id.civNotesSelector)))
        view.findViewById<View>(R.id.rlNotesTitle).performClick()
        assertEquals(listOf(false, false), listOf(view.shows(R.id.llTravelReasonContent), view.shows(R.id.llNotesContent)))
    }

    @Test
    fun aTitleClickWhileTheKeyboardShowsIsReplayedOnceItHides() {
        // Travel reasons off and notes on, so the notes title is clicked without waiting for a
        // load.
        val view = shown(travelReasons = false, notes = true)
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        val height = activity.window.decorView.rootView.height
        val layout = { activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout() }
        // The display is cut to half the window's height so that, after the layout pass, the
        // window reads as covered by a keyboard.
        display.setHeight(height / 2)
        layout()
        view.findViewById<View>(R.id.rlNotesTitle).performClick()
        assertTrue(!view.shows(R.id.llNotesContent))
        display.setHeight(height)
        layout()
        // The held-back click is expected to take effect within 10 ms of main-looper time once the
        // keyboard has gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertTrue(view.shows(R.id.llNotesContent))
    }

    @Test
    fun theTogglesChooseTheSections() {
        val view = shown(travelReasons = false, notes = false)
        // With both toggles off there is nothing to pick, so the next button is enabled and
        // neither section title shows.
        assertEquals(true, next)
        assertEquals(listOf(false, false), listOf(view.shows(R.id.rlTravelReasonTitle), view.shows(R.id.rlNotesTitle)))

        toggles(travelReasons = false, notes = true)
        // Calling showDetails(true) again on the same view picks up the changed toggles, checked
        // with no wait.
        view.showDetails(true)
        assertEquals(listOf(false, true, true), listOf(view.shows(R.id.rlTravelReasonTitle), view.shows(R.id.rlNotesTitle), view.shows(R.id.svMain)))
        assertEquals("Notes for the driver (optional)", view.text(R.id.tvNotesTitle))
    }

    private fun failToLoad(notes: Boolean): BusRecorder {
        // Created before the view, so it records every event from showing the view to dismissing
        // the dialog.
        val bus = BusRecorder()
        val view = shown(travelReasons = true, notes = notes, city = 99)
        // failToLoad runs several times in one test, so the wait is for a dialog other than the
        // latest one from an earlier run.
        val earlier = ShadowAlertDialog.getLatestAlertDialog()
        TestBackend.waitUntil { ShadowAlertDialog.getLatestAlertDialog() !== earlier }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("This service is not available in your city.", shadowOf(dialog).message)
        assertEquals(listOf(false, false), listOf(view.shows(R.id.rlTravelReasonTitle), view.shows(R.id.llTravelReasonContent)))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.waitUntil { !dialog.isShowing }
        // With notes on, the view stays open on the notes section after the error; without notes,
        // the caller checks the posted event instead.
        if (notes) {
            assertTrue(view.shows(R.id.svMain))
            assertTrue(view.shows(R.id.rlNotesTitle))
        }
        return bus
    }

    @Test
    fun aLoadErrorsDismissalShowsTheNotesOrLeaves() {
        failToLoad(notes = true)
        assertEquals(true, next)
        // Without notes and with the empty flow from setUp, dismissal posts one NotLoggedInEvent;
        // once a flow with the DETAILS step runs, it posts one BookingStepEvent instead.
        assertTrue(failToLoad(notes = false).events.single() is NotLoggedInEvent)
        BookingFlowTracker.getInstance().startFlow(listOf(BookingFlowStep.DETAILS.name))
        assertTrue(failToLoad(notes = false).events.single() is BookingStepEvent)
    }
}
