package via.rider.components.details

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The placeholder of the booking details while they load: it pulses between startLoading() and
 * stopLoading().
 */
class BookingDetailsSkeletonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val pulse = ObjectAnimator.ofFloat(this, ALPHA, 1f, 0.4f).apply {
        duration = 800
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
    }

    fun startLoading() {
        pulse.start()
    }

    fun stopLoading() {
        pulse.cancel()
        alpha = 1f
    }
}
