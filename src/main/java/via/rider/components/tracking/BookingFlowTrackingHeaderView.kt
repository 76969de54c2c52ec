package via.rider.components.tracking

import abudhabi.healthlink.R
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The header of a booking step: a back control, the step's place in the flow and its title.
 */
class BookingFlowTrackingHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val back = ImageView(context)
    private val stepText = TextView(context)
    private val titleText = TextView(context)

    init {
        orientation = VERTICAL
        back.setImageResource(R.drawable.ic_back_arrow)
        back.setBackgroundResource(R.color.colorPrimary)
        back.contentDescription = context.getString(R.string.back)
        addView(back, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(stepText)
        addView(titleText)
    }

    /** The header shows only while there is a flow to show. */
    fun isHeaderEnabled() = BookingFlowTracker.getInstance().isFlowActive()

    fun setCurrentStep(step: String) {
        val steps = BookingFlowTracker.getInstance().steps
        stepText.text = context.getString(R.string.booking_step_of, steps.indexOf(step) + 1, steps.size)
    }

    fun setTitleText(title: String) {
        titleText.text = title
    }

    /** The back control of the given step calls the listener. */
    fun setOnBackClickListener(listener: OnClickListener, @Suppress("UNUSED_PARAMETER") step: String) {
        back.setOnClickListener(listener)
    }
}
