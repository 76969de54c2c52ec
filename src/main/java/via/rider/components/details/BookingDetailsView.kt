/*
 * Shows two collapsible booking sections, one for travel reason and one for pickup and dropoff
 * notes, each opened by tapping its title row. Travel reasons arrive through view-model observers
 * that switch between a loading skeleton, the wheel picker and an error dialog. A picked reason is
 * saved, shown in the title and passed to the next-button observer. Every edit to the notes fields
 * is copied into NotesRepository, and showDetails puts that text back. A title tap made while the
 * keyboard is open is held until the keyboard-hidden callback, which needs
 * setActivityForErrorDialog to have been called first.
 */
package via.rider.components.details

import abudhabi.healthlink.R

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.mparticle.MParticle

import java.util.Collections

import via.rider.ViaRiderApplication
import via.rider.components.CheckableImageView
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.components.CustomTypefaceSpan
import via.rider.components.tracking.BookingFlowStep
import via.rider.components.tracking.BookingFlowTracker
import via.rider.components.tracking.BookingFlowTrackingHeaderView
import via.rider.eventbus.event.BookingStepEvent
import via.rider.eventbus.event.NotLoggedInEvent
import via.rider.frontend.entity.travelreason.TravelReasonDetails
import via.rider.frontend.response.TravelReasonsResponse
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.KeyboardUtils
import via.rider.repository.FeatureToggleRepository
import via.rider.repository.NotesRepository
import via.rider.repository.TravelReasonRepository
import via.rider.util.AlertDialogUtils
import via.rider.util.KeyboardVisibility
import via.rider.util.TextViewUtils
import via.rider.util.TypefaceUtils

/**
 * Booking details view containing the travel reason and notes sections.
 * Handles state of the two sections, title click events and reports state to observers.
 */
class BookingDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * The view model is scoped to the hosting FragmentActivity, so this view must be inflated with
     * that activity as its context, or the cast fails during construction.
     */
    private val viewModel: BookingDetailsViewModel
    /**
     * Receives true when the next step may be allowed. Every call site uses a safe call, so
     * nothing is sent before an observer is set.
     */
    private var enableNextButtonObserver: Observer<Boolean>? = null
    /**
     * Called with null each time sections expand, collapse or swap with the skeleton, so the host
     * can re-measure this view.
     */
    private var viewHeightObserver: Observer<Void>? = null
    /**
     * Serves as the owner of the error alert and as the activity checked for keyboard visibility.
     * While it is null, title taps are never deferred.
     */
    private var errorDialogActivity: Activity? = null
    /**
     * Set together with pendingClickView in onClick. The keyboard listener clears it before
     * scheduling the replay, so several hidden events cannot schedule the replay twice.
     */
    private var clickPending: Boolean = false
    /**
     * Cleared by the replay runnable after it runs and on detach, so a replay that arrives late
     * finds nothing to do.
     */
    private var pendingClickView: View? = null

    /**
     * Stays null until the wheel reports a selection, and resetForm sets it back to null.
     * updateNextButtonState reads it to decide whether the next step is allowed.
     */
    var travelReason: TravelReasonDetails? = null

    /**
     * Reads the live field text each time, not the copy kept in NotesRepository.
     */
    val pickupNotes: String
        get() = (findViewById<View>(R.id.cetNotesPickup) as CustomEditText).text.toString()

    val dropoffNotes: String
        get() = (findViewById<View>(R.id.cetNotesDropoff) as CustomEditText).text.toString()

    init {
        // Attaches the layout to this FrameLayout, so the findViewById lookups that follow,
        // including those in initViews, resolve to its children.
        LayoutInflater.from(context).inflate(R.layout.booking_details_layout, this, true)
        viewModel = ViewModelProviders.of(this.context as FragmentActivity).get(BookingDetailsViewModel::class.java)
        initViews()
    }

    /**
     * If the keyboard is open, the tap is stored and the keyboard is hidden. The section toggles
     * only when the keyboard listener sees it close. With no activity set, or with the keyboard
     * already hidden, the section toggles at once.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            val activity = errorDialogActivity
            if (activity != null && KeyboardVisibility.isKeyboardVisible(activity)) {
                clickPending = true
                pendingClickView = v
                KeyboardUtils.hideKeyboard(context, v)
            } else {
                onSectionTitleClicked(v)
            }
        }
    }

    /**
     * Dropping the stored tap here makes a replay that is already scheduled skip its work after
     * the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clickPending = false
        pendingClickView = null
    }

    /**
     * The keyboard listener is registered only here, so deferred taps are replayed only after this
     * call.
     */
    fun setActivityForErrorDialog(activity: Activity) {
        errorDialogActivity = activity
        observeKeyboardVisibility()
    }

    /**
     * Sends the current state right away, so a newly attached observer does not wait for the next
     * change to learn it.
     */
    fun setEnableNextButtonObserver(observer: Observer<Boolean>) {
        enableNextButtonObserver = observer
        updateNextButtonState()
    }

    fun setOnViewHeightChangeObserver(observer: Observer<Void>) {
        viewHeightObserver = observer
    }

    /**
     * Passing true shows the change-reason prompt after a pick. Passing false restores the select
     * prompt, as resetForm does.
     */
    private fun updateTravelReasonSubtitle(changeTravelReason: Boolean) {
        if (changeTravelReason) {
            (findViewById<View>(R.id.tvTravelReasonSubtitle) as CustomTextView).setText(R.string.change_travel_reason)
        } else {
            (findViewById<View>(R.id.tvTravelReasonSubtitle) as CustomTextView).setText(R.string.select_from_options)
        }
    }

    private fun observeKeyboardVisibility() {
        // Acts only when the keyboard has just hidden and a tap is waiting. The replay is posted
        // to the main thread 10 ms later rather than run inline.
        KeyboardVisibility.observe(errorDialogActivity, object : KeyboardVisibility.KeyboardVisibilityListener {
            override fun onVisibilityChanged(isVisible: Boolean, keyboardHeight: Int) {
                if (!isVisible && clickPending && pendingClickView != null) {
                    clickPending = false
                    ActivityUtil.scheduleOnMainThread(ReplayPendingClickRunnable(this@BookingDetailsView), 10L)
                }
            }
        })
    }

    private fun initViews() {
        // One transition object is shared by the container and the scroll view. With DISAPPEARING
        // turned off, a section that opens animates in, while a section that closes vanishes at
        // once.
        val transition = LayoutTransition()
        transition.disableTransitionType(LayoutTransition.DISAPPEARING)
        val container = findViewById<View>(R.id.llContainer) as LinearLayout
        container.layoutTransition = transition
        val scrollMain = findViewById<View>(R.id.svMain) as ScrollView
        scrollMain.layoutTransition = transition
        clickPending = false
        pendingClickView = null
        findViewById<View>(R.id.rlTravelReasonTitle).setOnClickListener(this)
        (findViewById<View>(R.id.travelReasonsWheelPicker) as TravelReasonsWheelPicker)
            .setOnTravelReasonSelectionListener(object : TravelReasonsWheelPicker.OnTravelReasonSelectionListener {
                // Logs the pick, saves its type, updates the title and subtitle, and stores the
                // choice. It then sends true directly instead of going through
                // updateNextButtonState.
                override fun onTravelReasonSelected(travelReason: TravelReasonDetails) {
                    val map = Collections.singletonMap<String, Any>("travel_reason_click", travelReason.travelReasonType)
                    AnalyticsLogger.logCustomProperty("travel_reason_click", MParticle.EventType.Transaction, map)
                    TravelReasonRepository.getInstance(context).save(travelReason.travelReasonType)
                    updateTravelReasonTitle(travelReason)
                    updateTravelReasonSubtitle(true)
                    this@BookingDetailsView.travelReason = travelReason
                    enableNextButtonObserver?.onChanged(true)
                }
            })
        findViewById<View>(R.id.rlNotesTitle).setOnClickListener(this)
        val editTextPickupNotes = findViewById<View>(R.id.cetNotesPickup) as CustomEditText
        // Each edit writes the whole field text into the repository, so the notes outlast this
        // view until resetForm drops them.
        editTextPickupNotes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                NotesRepository.getInstance(context).pickupNotes = s.toString()
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        val editTextDropoffNotes = findViewById<View>(R.id.cetNotesDropoff) as CustomEditText
        editTextDropoffNotes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                NotesRepository.getInstance(context).dropoffNotes = s.toString()
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Logs the failure and shows the exception message, or the generic server error when the
     * message is empty. It hides the travel reason title and content as soon as the alert appears.
     * When the alert button is pressed, enabled notes end loading and allow the next step without
     * a reason. Otherwise an inactive booking flow posts NotLoggedInEvent, and an active one posts
     * BookingStepEvent.
     */
    private fun getErrorObserver(): Observer<Exception> = object : Observer<Exception> {
        override fun onChanged(exception: Exception) {
            logger.error("Failed to get travel reasons response", exception)
            val message = if (TextUtils.isEmpty(exception.message)) context.getString(via.rider.infra.R.string.error_server) else exception.message
            AlertDialogUtils.showAlert(errorDialogActivity, message,
                DialogInterface.OnClickListener { _, _ -> if (FeatureToggleRepository(context).isPickupAndDropoffNotesEnabled) {
                        setLoadingState(false)
                        enableNextButtonObserver?.onChanged(true)
                    } else if (!BookingFlowTracker.getInstance().isFlowActive()) {
                        ViaRiderApplication.getInstance().bus.post(NotLoggedInEvent())
                    } else {
                        ViaRiderApplication.getInstance().bus.post(BookingStepEvent())
                    } })
            findViewById<View>(R.id.rlTravelReasonTitle).visibility = View.GONE
            findViewById<View>(R.id.llTravelReasonContent).visibility = View.GONE
        }
    }

    private fun getProgressObserver(): Observer<Boolean> = object : Observer<Boolean> {
        // A true value shows the skeleton and hides the content. A false value reverses that.
        override fun onChanged(state: Boolean) = setLoadingState(state)
    }

    private fun getResponseObserver(): Observer<TravelReasonsResponse> = object : Observer<TravelReasonsResponse> {
        override fun onChanged(response: TravelReasonsResponse) {
            // A null list is ignored, so the picker keeps whatever items it already had.
            val travelReasonList = response.travelReasonDetailsList
            travelReasonList?.let { (findViewById<View>(R.id.travelReasonsWheelPicker) as TravelReasonsWheelPicker).setItems(travelReasonList) }
        }
    }

    /**
     * setText fires the text watchers, which write the same text back to the repository.
     */
    private fun restoreNotes() {
        (findViewById<View>(R.id.cetNotesPickup) as CustomEditText).setText(
            NotesRepository.getInstance(context).pickupNotes)
        (findViewById<View>(R.id.cetNotesDropoff) as CustomEditText).setText(
            NotesRepository.getInstance(context).dropoffNotes)
    }

    private fun updateNotesTitle() {
        try {
            val title = context.getString(R.string.notes_title)
            val optional = context.getString(R.string.optional)
            // Suppose the title is "Notes" and the optional label is "(optional)". The text
            // becomes "Notes (optional)" and the spans cover indices 6 to 16. indexOf finds the
            // first match, so the spans land on the title if it also contains the optional text.
            val fullText = "$title $optional"
            val spannableString = SpannableStringBuilder(fullText)
            val optionalStart = fullText.indexOf(optional)
            val optionalEnd = optionalStart + optional.length
            val regularTypeface = TypefaceUtils.getTypeface(context, R.string.typeface_regular)
            spannableString.setSpan(CustomTypefaceSpan(regularTypeface), optionalStart, optionalEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val colorBrand = ContextCompat.getColor(context, R.color.colorPrimary)
            val colorSpan = ForegroundColorSpan(colorBrand)
            spannableString.setSpan(colorSpan, optionalStart, optionalEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val size = context.resources.getDimensionPixelSize(R.dimen.optional_text_size)
            spannableString.setSpan(AbsoluteSizeSpan(size), optionalStart, optionalEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            val tvNotesTitle = findViewById<View>(R.id.tvNotesTitle) as CustomTextView
            tvNotesTitle.text = spannableString
        } catch (e: Exception) {
            logger.error("Failed to updateNotesTitle", e)
        }
    }

    // 0: travel reason title clicked, 1: notes title clicked
    private fun onSectionClicked(titleId: Int) {
        // The two sections act as an accordion. The tapped section flips open or closed, while the
        // other one is always collapsed.
        when (titleId) {
            0 -> {
                toggleTravelReasonSection(false)
                toggleNotesSection(true)
            }
            1 -> {
                toggleNotesSection(false)
                toggleTravelReasonSection(true)
            }
        }
        // Runs after either branch, and also for an index matching neither branch, so the host
        // re-measures even if nothing changed.
        viewHeightObserver?.onChanged(null)
    }

    private fun onSectionTitleClicked(titleView: View) {
        // Ids other than the two title rows fall through without any effect.
        when (titleView.id) {
            R.id.rlNotesTitle -> onSectionClicked(1)
            R.id.rlTravelReasonTitle -> onSectionClicked(0)
        }
    }

    private fun toggleNotesSection(restoreOnly: Boolean) {
        // With restoreOnly set, the section is forced closed and its arrow unchecked. Otherwise
        // the visibility and the arrow state flip together, so they stay in step.
        if (restoreOnly) {
            findViewById<View>(R.id.llNotesContent).visibility = View.GONE
            (findViewById<View>(R.id.civNotesSelector) as CheckableImageView).isChecked = false
        } else {
            val notesContent = findViewById<View>(R.id.llNotesContent)
            val visibility = if (notesContent.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            notesContent.visibility = visibility
            val notesSelector = findViewById<View>(R.id.civNotesSelector) as CheckableImageView
            notesSelector.isChecked = !notesSelector.isChecked
        }
        logger.debug("notesClicked civNotesSelector.isChecked " + (findViewById<View>(R.id.civNotesSelector) as CheckableImageView).isChecked)
    }

    fun setAddresses(originAddress: String, destinationAddress: String) {
        val tvNotesPickupAddress = findViewById<View>(R.id.tvNotesPickupAddress) as CustomTextView
        TextViewUtils.setText(originAddress, tvNotesPickupAddress)
        val tvNotesDropoffAddress = findViewById<View>(R.id.tvNotesDropoffAddress) as CustomTextView
        TextViewUtils.setText(destinationAddress, tvNotesDropoffAddress)
    }

    /**
     * Every call collapses both sections. A fresh start also clears the form. The travel reason
     * title and the view-model subscription appear only when the reason popup toggle is on. The
     * notes title depends on its own toggle.
     */
    fun showDetails(freshStart: Boolean) {
        visibility = View.VISIBLE
        val travelReasonPopupEnabled = FeatureToggleRepository(context).isShowTravelReasonPopup
        val notesEnabled = FeatureToggleRepository(context).isPickupAndDropoffNotesEnabled
        (findViewById<View>(R.id.civTravelReasonSelector) as CheckableImageView).isChecked = false
        (findViewById<View>(R.id.civNotesSelector) as CheckableImageView).isChecked = false
        findViewById<View>(R.id.llTravelReasonContent).visibility = View.GONE
        findViewById<View>(R.id.llNotesContent).visibility = View.GONE
        // resetForm clears both fields before dropping the repository, so the empty text the
        // watchers write is discarded too. The restoreNotes call further down then reads the
        // emptied store.
        if (freshStart) {
            resetForm()
        }
        if (travelReasonPopupEnabled) {
            observeViewModel()
            findViewById<View>(R.id.rlTravelReasonTitle).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.rlTravelReasonTitle).visibility = View.GONE
            if (notesEnabled) {
                // Shows the scroll view directly when notes are enabled, because no loading
                // callback will arrive to show it without the travel reason request.
                findViewById<View>(R.id.svMain).visibility = View.VISIBLE
            }
        }
        updateTrackingHeader()
        findViewById<View>(R.id.rlNotesTitle).visibility = if (notesEnabled) View.VISIBLE else View.GONE
        updateNotesTitle()
        restoreNotes()
        viewHeightObserver?.onChanged(null)
    }

    private fun updateTravelReasonTitle(travelReason: TravelReasonDetails) {
        try {
            val title = context.getString(R.string.travel_reason_with_selection)
            val travelReasonText = travelReason.travelReasonText
            val fullText = "$title $travelReasonText"
            val spannableString = SpannableStringBuilder(fullText)
            // Suppose the title is "Reason:" and the reason is "Work". The text becomes "Reason:
            // Work" and the regular typeface covers indices 8 to 12.
            val reasonStart = fullText.indexOf(travelReasonText)
            val reasonEnd = reasonStart + travelReasonText.length
            val regularTypeface = TypefaceUtils.getTypeface(context, R.string.typeface_regular)
            spannableString.setSpan(CustomTypefaceSpan(regularTypeface), reasonStart, reasonEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val tvTravelReasonTitle = findViewById<View>(R.id.tvTravelReasonTitle) as CustomTextView
            tvTravelReasonTitle.text = spannableString
        } catch (e: Exception) {
            logger.error("Failed to updateTravelReasonTitle", e)
        }
    }

    private fun resetForm() {
        // Clears the reason, the wheel items, the title and the subtitle, then recomputes the
        // next-button state from the cleared reason.
        travelReason = null
        (findViewById<View>(R.id.travelReasonsWheelPicker) as TravelReasonsWheelPicker).setItems(emptyList())
        (findViewById<View>(R.id.tvTravelReasonTitle) as CustomTextView).text = context.getString(R.string.travel_reason)
        updateTravelReasonSubtitle(false)
        (findViewById<View>(R.id.cetNotesPickup) as CustomEditText).setText(null)
        (findViewById<View>(R.id.cetNotesDropoff) as CustomEditText).setText(null)
        updateNextButtonState()
        NotesRepository.getInstance(context).drop()
    }

    private fun updateNextButtonState() {
        // The next step is allowed when the reason popup is off or a reason has been picked. With
        // the popup on and no pick, it sends false.
        enableNextButtonObserver?.onChanged(!FeatureToggleRepository(context).isShowTravelReasonPopup || travelReason != null)
    }

    /**
     * Binds the observers to the context's lifecycle, so the context must also be a
     * LifecycleOwner.
     */
    private fun observeViewModel() = viewModel.observe(
        context as LifecycleOwner,
        getProgressObserver(),
        getResponseObserver(),
        getErrorObserver()
    )

    private fun toggleTravelReasonSection(restoreOnly: Boolean) {
        if (restoreOnly) {
            val travelReasonView = findViewById<View>(R.id.llTravelReasonContent)
            travelReasonView.visibility = View.GONE
            (findViewById<View>(R.id.civTravelReasonSelector) as CheckableImageView).isChecked = false
        } else {
            val travelReasonView = findViewById<View>(R.id.llTravelReasonContent)
            val visibility = if (travelReasonView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            travelReasonView.visibility = visibility
            // On opening, the wheel's current item is passed back in as its default selection.
            if (travelReasonView.visibility == View.VISIBLE) {
                (travelReasonView.findViewById<View>(R.id.travelReasonsWheelPicker) as TravelReasonsWheelPicker)
                    .setDefaultSelection((travelReasonView.findViewById<View>(R.id.travelReasonsWheelPicker) as TravelReasonsWheelPicker).selectedItem)
            }
            val selector = findViewById<View>(R.id.civTravelReasonSelector) as CheckableImageView
            // The arrow flips in both branches, so it tracks the open or closed state only while
            // it starts out matching that state.
            selector.isChecked = !selector.isChecked
        }
    }

    private fun updateTrackingHeader() {
        val stepName = BookingFlowStep.DETAILS.name
        // The header shows only when the tracker contains the details step and the header view
        // reports itself enabled. Otherwise it is hidden.
        var shouldShow = BookingFlowTracker.getInstance().containsStep(stepName)
        shouldShow = shouldShow && (findViewById<View>(R.id.flowTrackingHeader) as BookingFlowTrackingHeaderView).isHeaderEnabled()
        if (shouldShow) {
            (findViewById<View>(R.id.flowTrackingHeader) as BookingFlowTrackingHeaderView).setCurrentStep(stepName)
            (findViewById<View>(R.id.flowTrackingHeader) as BookingFlowTrackingHeaderView)
                .setTitleText(context.getString(BookingFlowStep.DETAILS.titleId))
            (findViewById<View>(R.id.flowTrackingHeader) as BookingFlowTrackingHeaderView)
                .setOnBackClickListener(HeaderClickListener, stepName)
        }
        findViewById<View>(R.id.flowTrackingHeader).visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun setLoadingState(isLoading: Boolean) {
        // The content and the skeleton are always shown one at a time, and the skeleton animation
        // runs only while it is visible.
        findViewById<View>(R.id.svMain).visibility = if (isLoading) View.GONE else View.VISIBLE
        val detailsSkeletonView = findViewById<View>(R.id.detailsSkeletonView) as BookingDetailsSkeletonView
        detailsSkeletonView.visibility = if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) {
            detailsSkeletonView.startLoading()
        } else {
            detailsSkeletonView.stopLoading()
        }
        viewHeightObserver?.onChanged(null)
    }

    // Replays a title click that was deferred until the keyboard was hidden.
    private class ReplayPendingClickRunnable(private val detailsView: BookingDetailsView) : Runnable {
        /**
         * Checks pendingClickView again because onDetachedFromWindow may clear it during the 10 ms
         * delay.
         */
        override fun run() {
            if (detailsView.pendingClickView != null) {
                detailsView.onSectionTitleClicked(detailsView.pendingClickView!!)
                detailsView.pendingClickView = null
            }
        }
    }

    private object HeaderClickListener : View.OnClickListener {
        /**
         * The back arrow in the tracking header posts BookingStepEvent on the application bus.
         */
        override fun onClick(v: View) {
            ViaRiderApplication.getInstance().bus.post(BookingStepEvent())
        }
    }

    companion object {
        /**
         * A single logger is shared by every instance of this view.
         */
        private val logger = ViaLogger.getLogger(BookingDetailsView::class.java)
    }
}
