/*
 * Exercises TripDetailsRemoteViewController, which posts a live trip as notification 7 on the
 * live_activity_channel_id channel. Each test feeds it TripDetailsNotificationUIModel values built
 * by model, then inflates the posted expanded view to read its texts and visibilities. Together
 * they cover the channel, the driver, QR and ETA layout, the driver image that loads later,
 * impression logging and night colours.
 */
package via.rider

import abudhabi.healthlink.R
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import via.rider.activities.MapActivityKt
import via.rider.features.live_activity.data.TripPushNotificationRideStatus
import via.rider.features.live_activity.data.TripPushNotificationRideStatus.DRIVER_IS_HERE
import via.rider.features.live_activity.ui.DriverDetailsUiModel
import via.rider.features.live_activity.ui.TripDetailsNotificationUIModel
import via.rider.features.live_activity.view_controller.TripDetailsRemoteViewController

@RunWith(RobolectricTestRunner::class)
class LiveTripNotificationTest {

    private val app = TestBackend.app
    private val manager = app.getSystemService(NotificationManager::class.java)
    /**
     * Has no image; tests that need one copy in a file URI from driverImage.
     */
    private val khalid = DriverDetailsUiModel("Khalid", "Toyota Hiace", "AD 12345", null)

    private fun controller() = TripDetailsRemoteViewController(app, app.packageName, manager, 7,
        NotificationCompat.Builder(app, "live_activity_channel_id").setSmallIcon(R.drawable.ic_driver_plex))

    /**
     * The defaults describe a driver-is-here update with a full driver, an ETA and no QR; each
     * test overrides only what it varies.
     */
    private fun model(
        status: TripPushNotificationRideStatus = DRIVER_IS_HERE,
        driver: DriverDetailsUiModel? = khalid,
        showQr: Boolean = false,
        eta: String? = "4 min",
        visualId: String = "V-12"
    ) = TripDetailsNotificationUIModel("Your driver is here", "Meet at the main entrance", eta, 1_800_000_000_000,
        1L, visualId, showQr, status, driver)

    /**
     * Applies the big content view of notification 7 to a fresh FrameLayout, so each read sees the
     * notification as last posted.
     */
    private fun expanded(): View = shadowOf(manager).getNotification(7).bigContentView.apply(app, FrameLayout(app))
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.visibilities(vararg ids: Int) = ids.map { findViewById<View>(it).visibility }
    /**
     * A 30 by 20 PNG in a temp file, returned as a file URI string, so the size of the loaded
     * bitmap can be checked.
     */
    private fun driverImage() = File.createTempFile("driver", ".png").also {
        ImageIO.write(BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", it)
    }.let { Uri.fromFile(it).toString() }

    @Test
    fun postsTheTripWithTheDriverAndItsImageAndOpensTheMap() {
        val model = model(driver = khalid.copy(driverImage = driverImage()))
        controller().updateNotification(model)
        // With no channel made beforehand, the controller is expected to create one named Live
        // trip.
        assertEquals("Live trip", manager.getNotificationChannel("live_activity_channel_id").name)
        val first = shadowOf(manager).getNotification(7)
        val views = expanded()
        assertEquals(listOf("Your driver is here", "Meet at the main entrance", "4 min"),
            listOf(views.text(androidx.core.R.id.title), views.text(R.id.subtitle), views.text(R.id.eta)))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), views.visibilities(R.id.driverInfoBoxFull, R.id.driverInfoBoxPartial, R.id.qrInfoBox))
        assertEquals(listOf("Khalid", "Toyota Hiace", "AD 12345"),
            listOf(views.text(R.id.driverName), views.text(R.id.vanInfo), views.text(R.id.licensePlateFull)))
        // The content intent must open the map activity and carry the whole model as a
        // serializable extra.
        val opens = shadowOf(first.contentIntent).savedIntent
        assertEquals(MapActivityKt::class.java.name, opens.component!!.className)
        assertEquals(model, opens.getSerializableExtra("push_ui_model"))

        // The image arrives after the first post, so a second notification replaces the first, and
        // its bitmap keeps the file's 30 by 20 size.
        TestBackend.waitUntil { shadowOf(manager).getNotification(7) !== first }
        val bitmap = (expanded().findViewById<ImageView>(R.id.driverImage).drawable as BitmapDrawable).bitmap
        assertEquals(listOf(30, 20), listOf(bitmap.width, bitmap.height))
    }

    @Test
    fun anEarlierDriverImageDoesNotBringBackTheEarlierUpdate() {
        val mainLooper = shadowOf(Looper.getMainLooper())
        // Glide made on this thread posts nothing, so only the image's delivery can wait below.
        Glide.with(app)
        mainLooper.idle()
        val controller = controller()
        controller.updateNotification(model(driver = khalid.copy(driverImage = driverImage())))
        // The image has loaded when its delivery waits on the main thread.
        TestBackend.waitUntil(idle = false) { !mainLooper.isIdle }
        // A later update with no driver box must not be overwritten when the earlier image's
        // delivery runs after it.
        controller.updateNotification(model(status = TripPushNotificationRideStatus.ON_BOARD))
        mainLooper.idle()
        // ON_BOARD hides the full driver box, so seeing it visible would mean the earlier update
        // came back.
        assertEquals(listOf(View.GONE), expanded().visibilities(R.id.driverInfoBoxFull))
    }

    @Test
    fun choosesTheDriverBoxAndTheEtaFromTheModel() {
        val controller = controller()
        val boxes = intArrayOf(R.id.driverInfoBoxFull, R.id.driverInfoBoxPartial, R.id.qrInfoBox)
        // Without a car model, the partial box replaces the full one and shows only the name and
        // the plate.
        controller.updateNotification(model(driver = khalid.copy(carModel = null)))
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), expanded().visibilities(*boxes))
        assertEquals(listOf("Khalid", "AD 12345"), listOf(expanded().text(R.id.driverNamePartial), expanded().text(R.id.licensePlatePartial)))

        // The QR box takes the place of the driver boxes, and a null ETA makes the ETA and its dot
        // INVISIBLE rather than GONE.
        controller.updateNotification(model(showQr = true, eta = null))
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), expanded().visibilities(*boxes))
        assertEquals("Vehicle V-12", expanded().text(R.id.visualId))
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), expanded().visibilities(R.id.eta, R.id.separatingDot))

        // ON_BOARD hides all three boxes even with a full driver.
        controller.updateNotification(model(status = TripPushNotificationRideStatus.ON_BOARD))
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), expanded().visibilities(*boxes))
    }

    @Test
    fun tracksOneImpressionPerRideAndStatus() {
        val controller = controller()
        // Impressions are counted from log lines, so each check sees the running total.
        val impressions = { ShadowLog.getLogs().count { it.msg.contains("LiveActivityImpression(") } }
        // Trace: DRIVER_IS_HERE logs 1, its repeat stays at 1, WAIT_FOR_RIDE brings 2, and going
        // back to DRIVER_IS_HERE stays at 2.
        controller.updateNotification(model())
        controller.updateNotification(model())
        assertEquals(1, impressions())
        controller.updateNotification(model(status = TripPushNotificationRideStatus.WAIT_FOR_RIDE))
        controller.updateNotification(model())
        assertEquals(2, impressions())
        // A new visualId with the same status logs a third impression.
        controller.updateNotification(model(visualId = "V-13"))
        assertEquals(3, impressions())
    }

    @Test
    @Config(qualifiers = "night")
    fun keepsAnExistingChannelAndUsesDarkColoursAtNight() {
        // An existing channel with this id is kept, name and all, rather than replaced.
        manager.createNotificationChannel(NotificationChannel("live_activity_channel_id", "Mine", NotificationManager.IMPORTANCE_LOW))
        controller().updateNotification(model())
        assertEquals("Mine", manager.getNotificationChannel("live_activity_channel_id").name)
        // Under the night qualifier, the driver name must use the dark notification text colour.
        assertEquals(app.getColor(R.color.dark_notification_text_color), expanded().findViewById<TextView>(R.id.driverName).currentTextColor)
    }
}
