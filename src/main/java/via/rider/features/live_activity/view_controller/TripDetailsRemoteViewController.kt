/*
 * Builds and posts one trip notification with custom collapsed and expanded RemoteViews, styled
 * for the current light or dark theme. Each updateNotification call makes fresh views and picks a
 * DriverVanState from the ride status and driver details. It binds texts and the matching driver,
 * partial-driver or QR panel into both views, posts under notificationId, and logs an impression
 * once per new status of a trip. When a driver panel is shown and an image URI exists, Glide loads
 * the photo into the expanded view and posts again. The channel is created once at construction,
 * and the last image load and the tracked trip state carry over between calls.
 */
package via.rider.features.live_activity.view_controller

import abudhabi.healthlink.R
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.NotificationTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.activities.MapActivityKt
import via.rider.features.live_activity.analytics.LiveActivityImpression
import via.rider.features.live_activity.data.LiveActivityState
import via.rider.features.live_activity.data.TripPushNotificationRideStatus
import via.rider.features.live_activity.ui.TripDetailsNotificationUIModel
import via.rider.util.StringResources
import via.rider.util.ThemeUtils

/**
 * Every post from an instance, including the ones Glide makes after an image load, uses the same
 * notificationId, so each replaces the last. The builder is shared across updates, so settings
 * made on it in one call stay for the next unless overwritten.
 */
@StabilityInferred(parameters = 0)
class TripDetailsRemoteViewController(
    private val context: Context,
    private val packageName: String,
    private val notificationManager: NotificationManager,
    private val notificationId: Int,
    private val notificationBuilder: NotificationCompat.Builder
) {
    companion object {
        /**
         * Used only to look up and create the channel; nothing here sets it on
         * notificationBuilder, so the builder's own channel id decides where posts go.
         */
        private const val CHANNEL_ID = "live_activity_channel_id"
    }

    /**
     * This block runs before the property initializers declared below it, so
     * createNotificationChannel may use only constructor properties and the companion constant.
     */
    init {
        createNotificationChannel()
    }

    /**
     * Trip id plus the ride statuses already tracked for it; read and changed only through
     * hasRideStatus and updateActiveState.
     */
    private var activeState: LiveActivityState? = null
    /**
     * The launch and target from the last image load, kept so the next update can cancel and clear
     * them before it posts.
     */
    private var driverImageLoad: Job? = null
    private var driverImageTarget: NotificationTarget? = null

    /**
     * Steps run in a fixed order: stop the old image load, build and bind fresh views, post,
     * track, then start the new image load. The load needs the built notification and must start
     * after the post, because its target posts the same id again with the photo added.
     */
    fun updateNotification(data: TripDetailsNotificationUIModel) {
        // An earlier driver image must not re-post the earlier notification. Clearing its target
        // re-posts that one once, so it runs before this update is posted.
        driverImageLoad?.cancel()
        driverImageTarget?.let { Glide.with(context).clear(it) }
        // New RemoteViews on every call, so nothing from an earlier state carries over; any view
        // hidden or filled before starts from the layout defaults again.
        val collapsedViews = createCollapsedViews()
        val expandedViews = createExpandedViews()
        val isDarkTheme = ThemeUtils.isDarkTheme(context)
        // On API 31 (S) and below, the collapsed background is set here by resource; on later
        // versions only the layout and DecoratedCustomViewStyle decide it.
        val apiWithoutBgSupport = Build.VERSION.SDK_INT <= Build.VERSION_CODES.S

        if (apiWithoutBgSupport) {
            collapsedViews.setInt(
                R.id.approvedNotificationLayout,
                "setBackgroundResource",
                getBackgroundColorRes(isDarkTheme),
            )
        }
        // Resolved once and shared by both views and the image load, so the collapsed view, the
        // expanded view and the photo target agree on which panel is shown.
        val driverAndVanState = resolveDriverAndVanState(data)
        // update notification views
        bindViews(collapsedViews, isDarkTheme, data, driverAndVanState)
        bindViews(expandedViews, isDarkTheme, data, driverAndVanState)

        // update notification
        val notification = notificationBuilder
            .setContentTitle(data.title)
            .setContentText(data.text)
                .setCustomContentView(collapsedViews)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomBigContentView(expandedViews)
                .setContentIntent(createContentIntent(context, data))
                .build()

        // The notification value above is kept for the image target; postNotification builds again
        // from the same builder, which now holds the views just set.
        postNotification()
        // Runs after posting; trackImpression skips a status already recorded for the same trip.
        trackImpression(data = data)

        // Only FullDriver and PartialDriver have an image slot, so a QrCode state with a driver
        // image set loads nothing. Only expandedViews receives the photo.
        if (driverAndVanState in visibleStates && data.driverDetailsUiModel?.driverImage != null) {
            // Uri.parse does not validate, so a malformed string still yields a Uri and the load
            // decides the outcome.
            val uri = Uri.parse(data.driverDetailsUiModel.driverImage)
            loadDriverImage(expandedViews, uri, notification, driverAndVanState)
        }
    }

    /**
     * Opens MapActivityKt with the whole UI model as push_ui_model and the source extra. The fixed
     * request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras, so
     * a tap delivers the latest model. CLEAR_TOP with SINGLE_TOP brings a running instance forward
     * instead of stacking a new one.
     */
    fun createContentIntent(
        context: Context,
        tripNotificationUIModel: TripDetailsNotificationUIModel
    ): PendingIntent {
        val intent = Intent(context, MapActivityKt::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            action = Intent.ACTION_ATTACH_DATA
            putExtra("source", "live_activity")
            putExtra("push_ui_model", tripNotificationUIModel)
        }
        return PendingIntent.getActivity(
            context,
            1,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Both layouts are inflated from packageName, which must be the package that holds these
     * layout resources.
     */
    private fun createExpandedViews() = RemoteViews(
        packageName,
        R.layout.trip_details_notification_layout_expanded
    )

    private fun createCollapsedViews() =
        RemoteViews(
            packageName,
            R.layout.trip_details_notification_layout_collapsed
        )

    /**
     * Public, and builds from notificationBuilder as it stands, so calling it alone posts again
     * whatever content the last updateNotification put on the builder.
     */
    fun postNotification() {
        notificationManager.notify(
            notificationId,
            notificationBuilder.build()
        )
    }

    private fun loadDriverImage(
        remoteViews: RemoteViews,
        driverImageUri: Uri,
        notification: Notification,
        state: DriverVanState
    ) {
        // For example, PartialDriver writes into driverImagePartial, while QrCode and Hidden reach
        // else and return without loading.
        val imageViewId = when (state) {
            is DriverVanState.FullDriver -> R.id.driverImage
            is DriverVanState.PartialDriver -> R.id.driverImagePartial
            else -> null
        } ?: return

        // NotificationTarget writes the bitmap into remoteViews and re-notifies with
        // notificationId. That replaces the notification posted in updateNotification, until the
        // next update clears it.
        val target = NotificationTarget(
            context,
            imageViewId,
            remoteViews,
            notification,
            notificationId
        )
        // Stored before the launch, so the next update can clear the target even if the coroutine
        // has not run yet.
        driverImageTarget = target
        // Cancelling this Job stops only a launch that has not reached into(); once Glide has
        // started the request, clearing driverImageTarget is what stops it.
        driverImageLoad = CoroutineScope(Dispatchers.IO).launch {
            Glide.with(context)
                .asBitmap()
                .load(driverImageUri)
                .placeholder(R.drawable.ic_driver_plex)
                .error(R.drawable.ic_driver_plex)
                .centerCrop()
                .into(target)
        }
    }

    /**
     * Texts first, then the panel for driverAndVanState. Each panel binder sets the visibility of
     * all three panels, so the result does not depend on the earlier state of the views.
     */
    private fun bindViews(
        remoteViews: RemoteViews,
        isDarkTheme: Boolean,
        data: TripDetailsNotificationUIModel,
        driverAndVanState: DriverVanState,
    ) {
            bindTexts(remoteViews, data, isDarkTheme)
            bindDriverAndVanState(remoteViews, data, isDarkTheme, driverAndVanState)
    }

    /**
     * Shows only the QR panel. The vehicle line uses visualId, falling back to the plate number;
     * if both are null, getString receives null as its argument.
     */
    private fun bindQrState(
        customLayout: RemoteViews,
        isDarkTheme: Boolean,
        tripNotificationUIModel: TripDetailsNotificationUIModel
    ) {
        customLayout.setViewVisibility(R.id.qrInfoBox, View.VISIBLE)
        customLayout.setViewVisibility(R.id.driverInfoBoxFull, View.GONE)
        customLayout.setViewVisibility(R.id.driverInfoBoxPartial, View.GONE)

        customLayout.setTextViewText(
            R.id.visualId,
            context.getString(
                R.string.push_notification_vehicle_no,
                tripNotificationUIModel.visualId
                    ?: tripNotificationUIModel.driverDetailsUiModel?.plateNumber
            )
        )
        customLayout.setTextColor(R.id.visualId, getTextColor(isDarkTheme))

        // The plate chip is styled and filled only when a plate exists; otherwise licensePlateQr
        // keeps its layout defaults.
        tripNotificationUIModel.driverDetailsUiModel
            ?.takeIf { it.plateNumber != null }
            ?.let { driverDetailsUiModel ->
                customLayout.setInt(
                    R.id.licensePlateQr,
                    "setBackgroundResource",
                    getPlateBackgroundRes(isDarkTheme)
                )
                customLayout.setTextViewText(R.id.licensePlateQr, driverDetailsUiModel.plateNumber)
                customLayout.setTextColor(
                    R.id.licensePlateQr,
                    getTextColor(isDarkTheme)
                )
            }
        customLayout.setInt(
            R.id.qrInfoBox,
            "setBackgroundResource",
            getDriverInfoBackgroundRes(isDarkTheme)
        )
    }

    /**
     * Covers all four states; Hidden hides every panel, leaving only the title, subtitle and ETA.
     */
    private fun bindDriverAndVanState(
        customLayout: RemoteViews,
        tripNotificationUIModel: TripDetailsNotificationUIModel,
        isDarkTheme: Boolean,
        driverAndVanState: DriverVanState,
    ) {
        when (driverAndVanState) {
            DriverVanState.QrCode -> bindQrState(customLayout, isDarkTheme, tripNotificationUIModel)
            DriverVanState.PartialDriver -> bindPartialDriverState(customLayout, isDarkTheme, tripNotificationUIModel)
            DriverVanState.FullDriver -> bindFullDriverState(customLayout, isDarkTheme, tripNotificationUIModel)
            DriverVanState.Hidden -> {
                customLayout.setViewVisibility(R.id.driverInfoBoxFull, View.GONE)
                customLayout.setViewVisibility(R.id.qrInfoBox, View.GONE)
                customLayout.setViewVisibility(R.id.driverInfoBoxPartial, View.GONE)
            }
        }
    }

    /**
     * Name and optional plate with no car model, matching resolveDriverAndVanState, which picks
     * this panel when a name exists without a model.
     */
    private fun bindPartialDriverState(
        customLayout: RemoteViews,
        isDarkTheme: Boolean,
        tripNotificationUIModel: TripDetailsNotificationUIModel
    ) {
        customLayout.setViewVisibility(R.id.driverInfoBoxPartial, View.VISIBLE)
        customLayout.setViewVisibility(R.id.driverInfoBoxFull, View.GONE)
        customLayout.setViewVisibility(R.id.qrInfoBox, View.GONE)
        customLayout.setInt(
            R.id.driverInfoBoxPartial,
            "setBackgroundResource",
            getPartialDriverInfoBackgroundRes(isDarkTheme)
        )
        customLayout.setTextViewText(
            R.id.driverNamePartial,
            tripNotificationUIModel.driverDetailsUiModel?.driverName
        )
        customLayout.setTextColor(
            R.id.driverNamePartial,
            getTextColor(isDarkTheme)
        )
        tripNotificationUIModel.driverDetailsUiModel
            ?.takeIf { it.plateNumber != null }
            ?.let { driverDetailsUiModel ->
                customLayout.setInt(
                    R.id.licensePlatePartial,
                    "setBackgroundResource",
                    getPlateBackgroundRes(isDarkTheme)
                )
                customLayout.setTextViewText(
                    R.id.licensePlatePartial,
                    driverDetailsUiModel.plateNumber
                )
                customLayout.setTextColor(
                    R.id.licensePlatePartial,
                    getTextColor(isDarkTheme)
                )
            }
        // RemoteViews applies actions in order, so this call, not the one at the top, sets the
        // final background of driverInfoBoxPartial.
        customLayout.setInt(
            R.id.driverInfoBoxPartial,
            "setBackgroundResource",
            getDriverInfoBackgroundRes(isDarkTheme)
        )
    }

    /**
     * Name, car model in the info color, and the plate chip when a plate exists. FullDriver is
     * also chosen when name and model are both null, or when there are no driver details, so these
     * text views can receive null.
     */
    private fun bindFullDriverState(
        customLayout: RemoteViews,
        isDarkTheme: Boolean,
        tripNotificationUIModel: TripDetailsNotificationUIModel
    ) {
        customLayout.setViewVisibility(R.id.driverInfoBoxFull, View.VISIBLE)
        customLayout.setViewVisibility(R.id.qrInfoBox, View.GONE)
        customLayout.setViewVisibility(R.id.driverInfoBoxPartial, View.GONE)
        customLayout.setTextViewText(R.id.driverName, tripNotificationUIModel.driverDetailsUiModel?.driverName)
        customLayout.setTextColor(R.id.driverName, getTextColor(isDarkTheme))
        customLayout.setTextViewText(
            R.id.vanInfo,
            tripNotificationUIModel.driverDetailsUiModel?.carModel
        )
        tripNotificationUIModel.driverDetailsUiModel
            ?.takeIf { it.plateNumber != null }
            ?.let { driverDetailsUiModel ->
                customLayout.setInt(
                    R.id.licensePlateFull,
                    "setBackgroundResource",
                    getPlateBackgroundRes(isDarkTheme)
                )
                customLayout.setTextViewText(R.id.licensePlateFull, driverDetailsUiModel.plateNumber)
                customLayout.setTextColor(
                    R.id.licensePlateFull,
                    getTextColor(isDarkTheme)
                )
            }
        customLayout.setTextColor(R.id.vanInfo, getInfoColor(isDarkTheme))
        customLayout.setInt(
            R.id.driverInfoBoxFull,
            "setBackgroundResource",
            getDriverInfoBackgroundRes(isDarkTheme)
        )
    }

    /**
     * The title uses the androidx.core title id; the subtitle and ETA use the app's ids. A null
     * ETA hides the dot and the ETA as INVISIBLE, so they keep their space in the row.
     */
    private fun bindTexts(
        customLayout: RemoteViews,
        tripNotificationUIModel: TripDetailsNotificationUIModel,
        isDarkTheme: Boolean,
    ) {
        customLayout.setTextViewText(androidx.core.R.id.title, tripNotificationUIModel.title)
        customLayout.setTextColor(androidx.core.R.id.title, getTextColor(isDarkTheme))
        customLayout.setTextViewText(R.id.subtitle, tripNotificationUIModel.text)
        customLayout.setTextColor(R.id.subtitle, getInfoColor(isDarkTheme))

        // No VISIBLE call is needed in this branch, because the views are created fresh for every
        // update.
        if (tripNotificationUIModel.eta != null) {
            customLayout.setViewVisibility(R.id.separatingDot, View.VISIBLE)
            customLayout.setTextViewText(R.id.eta, tripNotificationUIModel.eta)
            customLayout.setTextColor(R.id.eta, getInfoColor(isDarkTheme))
        } else {
            customLayout.setViewVisibility(R.id.separatingDot, View.INVISIBLE)
            customLayout.setViewVisibility(R.id.eta, View.INVISIBLE)
        }
    }

    /**
     * Checks run in order. A status other than WAIT_FOR_RIDE or DRIVER_IS_HERE gives Hidden even
     * when showQr is set, and a null status gives Hidden too. Next, QR wins over driver details,
     * and then a name without a car model gives the partial panel. For example, DRIVER_IS_HERE
     * with showQr false, a name and a null carModel gives PartialDriver.
     */
    private fun resolveDriverAndVanState(data: TripDetailsNotificationUIModel): DriverVanState {
        val showDriverVanInfoStates = listOf(
            TripPushNotificationRideStatus.WAIT_FOR_RIDE,
            TripPushNotificationRideStatus.DRIVER_IS_HERE
        )
        return when {
            data.pushNotificationRideStatus !in showDriverVanInfoStates -> DriverVanState.Hidden

            data.showQr -> DriverVanState.QrCode

            data.driverDetailsUiModel?.driverName != null &&
                    data.driverDetailsUiModel?.carModel == null -> DriverVanState.PartialDriver

            else -> DriverVanState.FullDriver
        }
    }

    /**
     * Resolves resource ids to color ints for setTextColor; the *Res helpers return ids instead,
     * because setBackgroundResource takes a resource id.
     */
    private fun getColor(resourceId: Int) = context.getColor(resourceId)
    private fun getBackgroundColorRes(isDarkTheme: Boolean) = when {
        isDarkTheme -> R.color.dark_notification_background
        else -> R.color.light_notification_background
    }

    private fun getInfoColor(isDarkTheme: Boolean) = when {
        isDarkTheme -> getColor(R.color.dark_notification_info_color)
        else -> getColor(R.color.light_notification_info_color)
    }

    private fun getTextColor(isDarkTheme: Boolean) = when {
        isDarkTheme -> getColor(R.color.dark_notification_text_color)
        else -> getColor(R.color.light_notification_text_color)
    }

    private fun getDriverInfoBackgroundRes(isDarkTheme: Boolean) = when {
        isDarkTheme -> R.drawable.dark_notification_driver_info_background
        else -> R.drawable.light_notification_driver_info_background
    }

    /**
     * Returns the same drawables as getDriverInfoBackgroundRes, one per theme.
     */
    private fun getPartialDriverInfoBackgroundRes(isDarkTheme: Boolean) = when {
        isDarkTheme -> R.drawable.dark_notification_driver_info_background
        else -> R.drawable.light_notification_driver_info_background
    }

    private fun getPlateBackgroundRes(isDarkTheme: Boolean) = when {
        isDarkTheme -> R.drawable.dark_notification_driver_info_plate_background
        else -> R.drawable.light_notification_driver_info_plate_background
    }

    /**
     * Sends one impression per status of a trip. For example, trip A going WAIT_FOR_RIDE, then
     * DRIVER_IS_HERE, then WAIT_FOR_RIDE again is tracked twice. When visualId or the status is
     * null, activeState ends up null and every such update is tracked. The label joins the
     * non-null title, ETA and text with spaces.
     */
    private fun trackImpression(
        data: TripDetailsNotificationUIModel
    ) {
        if (hasRideStatus(data)) return
        // trip model data has changed, or is fresh
        updateActiveState(data)

        LiveActivityImpression(
            riderId = data.riderId,
            visualId = data.visualId,
            pushType = data.pushNotificationRideStatus,
            driverName = data.driverDetailsUiModel?.driverName,
            etaTs = data.etaTs,
            label = listOfNotNull(data.title, data.eta, data.text).joinToString(" ")
        ).track()
    }

    /**
     * Same trip with a status adds the status to its set; a new trip with a status replaces the
     * set with a one-status set; a missing id or status resets the state to null.
     */
    private fun updateActiveState(data: TripDetailsNotificationUIModel) {
        val visualId = data.visualId
        val pushType = data.pushNotificationRideStatus
        if (activeState?.visualId == visualId && pushType != null) {
            activeState?.pushTypes?.add(pushType)
        } else if (visualId != null && pushType != null) {
            activeState = LiveActivityState(visualId, mutableSetOf(pushType))
        } else {
            activeState = null
        }
    }

    /**
     * A null activeState gives false, because the contains check then yields null rather than
     * true.
     */
    private fun hasRideStatus(data: TripDetailsNotificationUIModel): Boolean =
        activeState?.visualId == data.visualId && activeState?.pushTypes?.contains(data.pushNotificationRideStatus) == true

    /**
     * Initialized after init has run, but before any updateNotification call, its only reader.
     */
    private val visibleStates = listOf(DriverVanState.FullDriver, DriverVanState.PartialDriver)

    /**
     * Creates the channel only if it is absent, so an existing channel keeps the name,
     * description, importance and vibration it was registered with.
     */
    private fun createNotificationChannel() {
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                getChannelName(),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = getChannelDescription()
                vibrationPattern = longArrayOf(0)
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun getChannelDescription(): String =
        ViaRiderApplication.getInstance().getString(R.string.background_notification_description)

    /**
     * Reads from the application instance rather than context; an empty result falls back to
     * StringResources.getFallbackString for the same string id.
     */
    private fun getChannelName(): String = ViaRiderApplication.getInstance()
        .getString(R.string.background_notification_name).takeIf { it.isNotEmpty() }
        ?: StringResources.getFallbackString(ViaRiderApplication.getInstance(), R.string.background_notification_name)
}
