/*
 * Shows travel reasons on a NumberPicker whose values are list indexes, and maps a picked index
 * back to its reason for the listener.
 */
package via.rider.components.details

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker
import via.rider.frontend.entity.travelreason.TravelReasonDetails

/**
 * A wheel of the travel reasons' texts. Turning it to a reason picks that reason.
 */
class TravelReasonsWheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NumberPicker(context, attrs) {

    interface OnTravelReasonSelectionListener {
        fun onTravelReasonSelected(travelReason: TravelReasonDetails)
    }

    private var items: List<TravelReasonDetails> = emptyList()

    /** The index of the reason the wheel shows. */
    val selectedItem: Int
        get() = value

    init {
        // Blocking focus on descendants keeps the picker's inner text field from taking input.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = false
    }

    fun setItems(items: List<TravelReasonDetails>) {
        this.items = items
        // Clearing the labels before changing the range keeps the old array from being applied to
        // a range it no longer fits.
        displayedValues = null
        value = 0
        maxValue = maxOf(items.size - 1, 0)
        // An empty list still gets one blank label, because the range stays 0 to 0.
        displayedValues = if (items.isEmpty()) arrayOf("") else items.map { it.travelReasonText }.toTypedArray()
    }

    fun setDefaultSelection(index: Int) {
        value = index
    }

    fun setOnTravelReasonSelectionListener(listener: OnTravelReasonSelectionListener) {
        setOnValueChangedListener { _, _, newValue -> listener.onTravelReasonSelected(items[newValue]) }
    }
}
