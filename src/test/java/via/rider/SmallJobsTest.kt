/*
 * Checks three small parts in one map activity. The inter-modal top view posts its data only once
 * it has some, and the location prompt toasts only when given an activity. The image picker's
 * string ids keep fixed values.
 */
package via.rider

import abudhabi.healthlink.R
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import via.rider.activities.MapActivityKt
import via.rider.components.map.InterModalTopView
import via.rider.eventbus.event.InterModalSelectedEvent
import via.rider.features.trip_details.usecase.zoom_handling.LocationPermissionPromptHandler
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.util.ViaPermission
import zendesk.belvedere.strings.StringIds

@RunWith(RobolectricTestRunner::class)
class SmallJobsTest {

    private val activity = Robolectric.buildActivity(MapActivityKt::class.java).setup().get()

    @Test
    fun interModalTopViewShowsItsTitleAndPostsItsDataOnClick() {
        val view = InterModalTopView(activity)
        activity.setContentView(view)
        val bus = BusRecorder()
        view.performClick()
        // Before any data is set, a click posts nothing.
        assertTrue(bus.events.isEmpty())

        val data = InterModalData("Take the metro to Al Wahda")
        view.setInterModalData(data)
        assertEquals("Take the metro to Al Wahda", view.findViewById<TextView>(R.id.tvInterModalTopTitle).text.toString())
        view.performClick()
        // assertSame shows the posted event carries the very object that was set.
        assertSame(data, (bus.events.single() as InterModalSelectedEvent).interModalData)
    }

    @Test
    fun locationPromptShowsOnTheActivityOnly() {
        // With a null activity the handler shows no toast at all.
        LocationPermissionPromptHandler(null).invoke(setOf(ViaPermission.LOCATION))
        assertEquals(0, ShadowToast.shownToastCount())
        LocationPermissionPromptHandler(activity).invoke(setOf(ViaPermission.LOCATION))
        assertEquals(activity.getString(R.string.permission_location_prompt), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun imagePickerStringIdsKeepTheirValues() {
        // The constants are pinned to exact numbers, so any change to them fails the test.
        assertEquals(2131820544, StringIds.abc_action_bar_home_description)
        assertEquals(2131820559, StringIds.abc_font_family_display_4_material)
        assertEquals(2131821560, StringIds.status_bar_notification_info_overflow)
    }
}
