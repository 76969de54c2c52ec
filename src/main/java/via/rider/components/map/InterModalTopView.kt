/*
 * Displays the title of an InterModalData item and, when the whole view is tapped, posts an
 * InterModalSelectedEvent with that data to the application bus. Taps before any data is set, or
 * after null is set, post nothing.
 */
package via.rider.components.map

import abudhabi.healthlink.R
import android.content.Context
import android.util.AttributeSet
import via.rider.ViaRiderApplication
import via.rider.components.CustomTextView
import via.rider.eventbus.event.InterModalSelectedEvent
import via.rider.frontend.entity.intermodal.InterModalData

/**
 * Shows the inter modal title and posts the inter modal data to the bus when clicked.
 *
 */

class InterModalTopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayoutView(
    context, attrs, defStyleAttr
) {
    private var interModalData: InterModalData? = null

    fun setInterModalData(data: InterModalData?) {
        interModalData = data

        // Passing null clears the stored data, so later taps post nothing, but the title from the
        // previous data stays on screen.
        if (data != null) {
            findViewById<CustomTextView>(R.id.tvInterModalTopTitle).text = data.title
        }
    }

    private fun postToBus(event: Any) {
        ViaRiderApplication.getInstance().bus.post(event)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.inter_modal_top_layout
    }

    init {

        setOnClickListener {
            interModalData?.let {
                postToBus(InterModalSelectedEvent(it))
            }
        }
    }
}
