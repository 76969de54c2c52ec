/*
 * Opens the tickets activity against the stub backend for a signed-in rider and checks what it
 * shows once loading ends: the titles, the page label, the back and next buttons and the analytics
 * lines in the log. The stub's data decides the content: rider 1 in city 10 has three tickets,
 * rider 2 has none, and a mismatched token gets a 401. One test runs under the Arabic qualifier,
 * where the next button moves to the left.
 */
package via.rider

import abudhabi.healthlink.R
import android.content.DialogInterface
import android.view.View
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import via.rider.activities.tickets.NativeTicketsActivity
import via.rider.repository.BaseRepository
import via.rider.repository.CredentialsRepository

@RunWith(RobolectricTestRunner::class)
class TicketsTest {

    @Before
    fun setUp() = TestBackend.start()

    @After
    fun tearDown() = TestBackend.stop()

    private fun open(): NativeTicketsActivity {
        val controller = Robolectric.buildActivity(NativeTicketsActivity::class.java,
            NativeTicketsActivity.createIntent(TestBackend.app)).create().start().resume()
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_layout).visibility)
        controller.visible()
        // waitUntil idles the main looper until the answer is handled and the progress layout is
        // gone, failing after 10 s.
        TestBackend.waitUntil { activity.findViewById<View>(R.id.progress_layout).visibility == View.GONE }
        return activity
    }

    private fun NativeTicketsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun NativeTicketsActivity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The page label is read from the pager's content description, which reads like "2 of 3".
     */
    private fun NativeTicketsActivity.page() = findViewById<View>(R.id.ticketsViewPager).contentDescription.toString()
    /**
     * Analytics events are checked by the text they write to the log, which ShadowLog captures.
     */
    private fun logged(text: String) = ShadowLog.getLogs().any { it.msg.contains(text) }

    @Test
    fun showsTheRidersTicketsAndPagesThroughThem() {
        TestBackend.signIn(1, 10)
        val activity = open()
        assertEquals("My tickets", activity.title)
        assertEquals("Your HealthLink passes", activity.text(R.id.tvScreenTitle))
        assertEquals("Show the pass to the driver as you board", activity.text(R.id.tvScreenSubTitle))
        assertTrue(logged("TicketLoadResultAnalyticsEvent(source=side_menu, result=success, ticketsCount=3)"))
        assertEquals("1 of 3", activity.page())
        // On the first of three pages only the next button shows.
        assertEquals(listOf(false, true), listOf(activity.shows(R.id.ticketLeftButton), activity.shows(R.id.ticketRightButton)))
        assertEquals("Next ticket", activity.findViewById<View>(R.id.ticketRightButton).contentDescription)

        activity.findViewById<View>(R.id.ticketRightButton).performClick()
        assertEquals("2 of 3", activity.page())
        assertEquals(listOf(true, true), listOf(activity.shows(R.id.ticketLeftButton), activity.shows(R.id.ticketRightButton)))
        activity.findViewById<View>(R.id.ticketRightButton).performClick()
        assertEquals("3 of 3", activity.page())
        assertEquals(listOf(true, false), listOf(activity.shows(R.id.ticketLeftButton), activity.shows(R.id.ticketRightButton)))
        assertTrue(logged("TicketActionClickAnalyticsEvent(action=next)"))

        activity.findViewById<View>(R.id.ticketLeftButton).performClick()
        assertEquals("2 of 3", activity.page())
        assertTrue(logged("TicketActionClickAnalyticsEvent(action=back)"))
    }

    @Test
    fun anEmptyListShowsTheServersMessageElseTheDefault() {
        TestBackend.signIn(2, 10)
        // A title stored under this preference key replaces the default activity title.
        BaseRepository.preferences(TestBackend.app).edit().putString("via.rider.repository.TICKETS_TOOLBAR_TITLE", "Passes").commit()
        var activity = open()
        assertEquals("Passes", activity.title)
        assertTrue(activity.shows(R.id.noTicketsView))
        assertTrue(!activity.shows(R.id.ticketsView))
        // Rider 2 has no tickets, and city 10's data supplies this message.
        assertEquals("You have no passes for Abu Dhabi yet", activity.text(R.id.emptyViewMessage))
        assertTrue(logged("ticketsCount=0"))

        TestBackend.signIn(2, 20)
        activity = open()
        // With city 20 the screen shows its own default text instead.
        assertEquals("You have no tickets", activity.text(R.id.emptyViewMessage))
    }

    @Test
    fun aLoadErrorShowsTheDialogWhoseButtonLeavesTheScreen() {
        TestBackend.signIn(1, 10)
        // The stored token no longer matches rider 1's, so the stub answers 401 with the session
        // message.
        BaseRepository.preferences(TestBackend.app).edit().putString(CredentialsRepository.RIDER_TOKEN, "stolen").commit()
        val activity = open()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Your session has expired. Please sign in again.", shadowOf(dialog).message)
        // A failed load logs result=fail with a null ticket count.
        assertTrue(logged("result=fail, ticketsCount=null"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Pressing the dialog's button finishes the activity.
        TestBackend.waitUntil { activity.isFinishing }
    }

    @Test
    @Config(qualifiers = "ar")
    fun inRtlTheLeftButtonIsNext() {
        TestBackend.signIn(1, 10)
        val activity = open()
        // In a right-to-left layout the next button is on the left, so on the first page only the
        // left one shows.
        assertEquals(listOf(true, false), listOf(activity.shows(R.id.ticketLeftButton), activity.shows(R.id.ticketRightButton)))
        assertEquals("Next ticket", activity.findViewById<View>(R.id.ticketLeftButton).contentDescription)
        activity.findViewById<View>(R.id.ticketLeftButton).performClick()
        // The expected label is built from the same string resource, so the localised text need
        // not be spelled out.
        assertEquals(activity.getString(R.string.talkback_tickets_of, 2, 3), activity.page())
        assertEquals(listOf(true, true), listOf(activity.shows(R.id.ticketLeftButton), activity.shows(R.id.ticketRightButton)))
    }
}
