/*
 * Lets the rider pick how many passengers of each type ride, with one PassengerElementView row per
 * type. showPassengers asks PassengersViewModel for the types. The response listener stores them
 * and rebuilds the rows. passengerCountCallback then enables or disables the add and remove
 * buttons on every row from the total count. Loading swaps the scrolling content for an animation,
 * and failures open a dialog that either rebuilds the rows from earlier data or posts an event to
 * leave. submitPassengers posts the current list to the bus.
 */
package via.rider.components.passengers

import abudhabi.healthlink.R
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import via.rider.ViaRiderApplication
import via.rider.components.tracking.BookingFlowStep
import via.rider.components.tracking.BookingFlowTracker
import via.rider.components.tracking.BookingFlowTrackingHeaderView
import via.rider.eventbus.event.BookingStepEvent
import via.rider.eventbus.event.NotLoggedInEvent
import via.rider.eventbus.event.PassengersSubmitEvent
import via.rider.frontend.entity.plusone.PlusOneType
import via.rider.frontend.response.PassengerTypes
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ListUtils
import via.rider.manager.ConcessionPlusOneResponseManager
import via.rider.util.AlertDialogUtils

/**
 * This view allows the rider to select the number of passengers for the current booking, any booking-related actions
 * performed by the user will be posted to the bus.
 *
 */
class ExtraPassengersView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
), View.OnFocusChangeListener {
    private var viewModel: PassengersViewModel
    /**
     * Holds the last successful response and stays null until one arrives. The error dialog uses
     * it, together with passengers, to decide whether to rebuild the rows or leave.
     */
    private var passengersTypes: PassengerTypes? = null
    /**
     * Holds the same list as passengersTypes.plusOneType once a response has arrived.
     */
    private var passengers: List<PlusOneType>? = null
    /**
     * Called with null whenever the view is shown or its loading state changes, so the host can
     * react to the new height.
     */
    private var viewHeightObserver: Observer<Void>? = null
    /**
     * Receives true only after the rows have been rebuilt from loaded types.
     */
    private var enableNextButtonObserver: Observer<Boolean>? = null
    /**
     * Host activity passed to the error dialog.
     */
    var activityForErrorDialog: Activity? = null

    fun setEnableNextButtonObserver(observer: Observer<Boolean>) {
        enableNextButtonObserver = observer
    }

    fun setOnViewHeightChangeObserver(observer: Observer<Void>) {
        viewHeightObserver = observer
    }

    private fun setupViews() {
    }

    /** Post event with passengers types to Event Bus  */
    fun submitPassengers() {
        // Before any response, both the list and the types field are null.
        ViaRiderApplication.getInstance().bus
            .post(PassengersSubmitEvent(passengers, passengersTypes?.plusOneType))
    }

    /**
     * Each row gets this callback, and populatePassengerViews calls it once with null. It ignores
     * its argument and recomputes from the whole list. For example, with a maximum of 4 and a
     * total of 4, add is disabled on every row. With a total of 1, remove is disabled on every
     * row. With a total of 2, both stay enabled.
     */
    private val passengerCountCallback: ActionCallback<PlusOneType?> =
        ActionCallback<PlusOneType?> {
            if (passengers != null && !passengers!!.isEmpty()) {
                val totalCount = ConcessionPlusOneResponseManager.getTotalPassengersCount(passengers!!)
                val types = passengersTypes
                // If no types are stored, the buttons keep their current state.
                if (types != null) {
                    // Determine scenario
                    val hasReachedMaximumPassengersCount = totalCount >= types.maximumTotalPassengersCount
                    val isDeductionFromZeroPassengerCount = totalCount <= 1

                    setAddPassengersEnabled(!hasReachedMaximumPassengersCount)
                    setRemovePassengersEnabled(!isDeductionFromZeroPassengerCount)
                }
            }
        }

    private fun createPassengerElement(plusOneType: PlusOneType): PassengerElementView {
        val passengerElementView = PassengerElementView(context)
        passengerElementView.bind(plusOneType, passengerCountCallback)
        return passengerElementView
    }

    /**
     * Copies currentPassengersCount from the first entry in the existing list with the same id
     * into plusOneType. It changes plusOneType in place, so the caller may ignore the return
     * value.
     */
    private fun updatePassengerCount(plusOneType: PlusOneType, existingList: List<PlusOneType?>?): PlusOneType {
        if (!ListUtils.isEmpty(existingList)) {
            for (existing in existingList!!) {
                if (plusOneType.id == existing!!.id) {
                    plusOneType.currentPassengersCount = existing.currentPassengersCount
                    return plusOneType
                }
            }
        }
        return plusOneType
    }

    /**
     * The toggle affects every row at once, not only the type whose count changed.
     */
    private inner class AddButtonToggle(private val enabled: Boolean) : ActionCallback<PassengerElementView?> {
        override fun call(passengerElementView: PassengerElementView?) {
            passengerElementView!!.setAddPassengersBtnEnabled(enabled)
        }
    }

    private inner class RemoveButtonToggle(private val enabled: Boolean) : ActionCallback<PassengerElementView?> {
        override fun call(passengerElementView: PassengerElementView?) {
            passengerElementView!!.setRemovePassengersBtnEnabled(enabled)
        }
    }

    private fun setAddPassengersEnabled(enabled: Boolean) {
        forEachPassengerElement(AddButtonToggle(enabled))
    }

    private fun setRemovePassengersEnabled(enabled: Boolean) {
        forEachPassengerElement(RemoveButtonToggle(enabled))
    }

    /**
     * Only direct children of the list that are PassengerElementView rows receive the callback.
     * Any other child is skipped.
     */
    private fun forEachPassengerElement(callback: ActionCallback<PassengerElementView?>) {
        val llChangePassengersList = findViewById<View>(R.id.llChangePassengersList) as LinearLayout?
        if (llChangePassengersList!!.childCount > 0) {
            val childCount = llChangePassengersList.childCount
            for (i in 0 until childCount) {
                val child = llChangePassengersList.getChildAt(i)
                if (child is PassengerElementView) {
                    callback.call(child)
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for the view that lost focus.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(context, view)
        }
    }
    private fun requestPlusOneTypes() {
        // If credentials, city or user profile are missing, the view model calls errorListener
        // with null. That leads to the generic server-error message.
        viewModel.loadPlusOneTypes(context, progressCallback, responseListener, errorListener)
    }

    private val progressCallback: ActionCallback<Boolean>
        get() = object : ActionCallback<Boolean> {
            override fun call(loading: Boolean?) {
                if (loading != null) {
                    setLoading(loading)
                }
            }
        }

    /**
     * Shows the animation or the scroll content, never both, and notifies the height observer
     * because the visible content changed.
     */
    private fun setLoading(loading: Boolean) {
        val svMain = findViewById<View>(R.id.svMain) as NestedScrollView?
        svMain!!.visibility = if (loading) GONE else VISIBLE
        val lavLottieLoadingProgress =
            findViewById<View>(R.id.lavLottieLoadingProgress) as LottieAnimationView?
        lavLottieLoadingProgress!!.visibility = if (loading) VISIBLE else GONE
        if (loading) {
            lavLottieLoadingProgress.playAnimation()
        } else {
            lavLottieLoadingProgress.cancelAnimation()
        }
        viewHeightObserver?.onChanged(null)
    }

    private val errorListener: ErrorListener
        get() = object : ErrorListener {
            override fun onErrorResponse(error: APIError?) {
                logger.error("Failed to get plus one types response", error)
                // A null error or an empty message falls back to the generic server-error string.
                val message = if (TextUtils.isEmpty(error?.message)) {
                    context.getString(via.rider.infra.R.string.error_server)
                } else {
                    error?.message
                }
                AlertDialogUtils.showErrorDialog(
                    activityForErrorDialog,
                    message,
                    DialogInterface.OnClickListener { _, _ ->
                        // If passengers were already loaded show them again,
                        // otherwise post an event to leave this view
                        if (passengersTypes == null || passengers == null || passengers!!.isEmpty()) {
                            // Nothing was loaded, so the view is left. It posts NotLoggedInEvent
                            // outside an active booking flow and BookingStepEvent inside one.
                            if (!BookingFlowTracker.getInstance().isFlowActive()) {
                                ViaRiderApplication.getInstance().bus.post(NotLoggedInEvent())
                            } else {
                                ViaRiderApplication.getInstance().bus.post(BookingStepEvent())
                            }
                        } else {
                            populatePassengerViews()
                        }
                    })
            }
        }

    private val responseListener: ResponseListener<PassengerTypes>
        get() = object : ResponseListener<PassengerTypes> {
            override fun onResponse(passengerTypes: PassengerTypes) {
                // Each response replaces the stored data.
                passengersTypes = passengerTypes
                passengers = passengerTypes.plusOneType

                populatePassengerViews()
            }
        }

    /**
     * Rebuilds every row from scratch and restores counts already held by
     * ConcessionPlusOneResponseManager for matching ids, so earlier selections survive a reload.
     * Loading ends even when no types are stored.
     */
    private fun populatePassengerViews() {
        if (passengersTypes != null) {
            var passengerElementView: PassengerElementView
            val llChangePassengersList = findViewById<View>(R.id.llChangePassengersList) as LinearLayout?
            llChangePassengersList!!.removeAllViews()
            for (passenger in passengersTypes!!.plusOneType) {
                val existingList: List<PlusOneType>? = ConcessionPlusOneResponseManager.getInstance().plusOneTypes
                updatePassengerCount(passenger, existingList)
                passengerElementView = createPassengerElement(passenger)
                llChangePassengersList.addView(passengerElementView)
            }
            // Sets the initial button states for the new rows based on the restored counts.
            passengerCountCallback.call(null)
            if (enableNextButtonObserver != null) {
                enableNextButtonObserver!!.onChanged(true)
            }
        }
        setLoading(false)
    }

    /**
     * Makes the view visible, starts the request, updates the header, then notifies the height
     * observer.
     */
    fun showPassengers() {
        this.visibility = VISIBLE
        requestPlusOneTypes()
        updateFlowTrackingHeader()
        viewHeightObserver?.onChanged(null)
    }
    /**
     * Shows the header only when the EXTRA_PASSENGERS step is part of the tracked flow and the
     * header is enabled. Otherwise it hides the header.
     */
    private fun updateFlowTrackingHeader() {
        val flowTrackingHeader = findViewById<BookingFlowTrackingHeaderView>(R.id.flowTrackingHeader)
        val step = BookingFlowStep.EXTRA_PASSENGERS.name
        val isInFlowTracking: Boolean = BookingFlowTracker.getInstance().containsStep(step)
        val canDisplayHeader: Boolean =
            isInFlowTracking && flowTrackingHeader.isHeaderEnabled()
        if (canDisplayHeader) {
            flowTrackingHeader.setCurrentStep(step)
            flowTrackingHeader.setTitleText(
                context.getString(
                    BookingFlowStep.EXTRA_PASSENGERS.titleId
                )
            )
            flowTrackingHeader.setOnBackClickListener(
                PassengersClickListener,
                step
            )
        }
        flowTrackingHeader.visibility = if (canDisplayHeader) VISIBLE else GONE
    }

    /**
     * A single shared listener whose back press posts BookingStepEvent, the same event the error
     * path posts inside a booking flow.
     */
    private object PassengersClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            ViaRiderApplication.getInstance().bus.post(BookingStepEvent())
        }
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(
            ExtraPassengersView::class.java
        )
    }

    init {
        // Inflates the layout before anything else, because setupViews and every findViewById in
        // this class rely on it.
        LayoutInflater.from(getContext()).inflate(R.layout.extra_passengers_layout, this, true)
        // The context must be a FragmentActivity, or this cast throws. The view model is scoped to
        // that activity, so it is shared with anything else in the activity that requests it.
        viewModel = ViewModelProviders.of(context as FragmentActivity).get(
            PassengersViewModel::class.java
        )
        setupViews()
    }
}
