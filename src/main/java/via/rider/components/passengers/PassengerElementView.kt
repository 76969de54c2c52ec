/*
 * Binds one passenger type to a row: its name, its current count, and add and remove buttons. The
 * buttons change the count in place on the PlusOneType object and report it back through the
 * callback. Enabling or disabling the buttons is left to the caller.
 */
package via.rider.components.passengers

import abudhabi.healthlink.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import via.rider.frontend.entity.plusone.PlusOneType
import via.rider.infra.interfaces.ActionCallback

/**
 * A row of one passenger type: its name and count, with buttons that add and remove one.
 */
class PassengerElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.passenger_element_layout, this, true)
    }

    /** Each button changes the type's count, never below 0, and then calls the callback. */
    fun bind(plusOneType: PlusOneType, callback: ActionCallback<PlusOneType?>) {
        findViewById<TextView>(R.id.tvPassengerTypeName).text = plusOneType.name
        val count = findViewById<TextView>(R.id.tvPassengerCount)
        count.text = plusOneType.currentPassengersCount.toString()
        // The count is clamped at 0, and the callback runs even when a click leaves it unchanged:
        // removing at 0 gives max(-1, 0) = 0 and still calls back. No upper limit is applied here.
        val change = { delta: Int ->
            plusOneType.currentPassengersCount = maxOf(plusOneType.currentPassengersCount + delta, 0)
            count.text = plusOneType.currentPassengersCount.toString()
            callback.call(plusOneType)
        }
        findViewById<View>(R.id.btnAddPassenger).setOnClickListener { change(1) }
        findViewById<View>(R.id.btnRemovePassenger).setOnClickListener { change(-1) }
    }

    fun setAddPassengersBtnEnabled(enabled: Boolean) {
        findViewById<View>(R.id.btnAddPassenger).isEnabled = enabled
    }

    fun setRemovePassengersBtnEnabled(enabled: Boolean) {
        findViewById<View>(R.id.btnRemovePassenger).isEnabled = enabled
    }
}
