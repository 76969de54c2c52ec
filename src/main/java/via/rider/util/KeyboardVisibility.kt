package via.rider.util

import android.app.Activity
import android.graphics.Rect

/**
 * Tells whether the soft keyboard shows: it does when it covers more than 15% of the window.
 */
object KeyboardVisibility {

    interface KeyboardVisibilityListener {
        fun onVisibilityChanged(isVisible: Boolean, keyboardHeight: Int)
    }

    fun isKeyboardVisible(activity: Activity) = keyboardHeight(activity) > 0

    /** Calls the listener each time the keyboard shows or hides. */
    fun observe(activity: Activity?, listener: KeyboardVisibilityListener) {
        val window = activity?.window ?: return
        var visible = isKeyboardVisible(activity)
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener {
            val height = keyboardHeight(activity)
            if ((height > 0) != visible) {
                visible = height > 0
                listener.onVisibilityChanged(visible, height)
            }
        }
    }

    private fun keyboardHeight(activity: Activity): Int {
        val root = activity.window.decorView.rootView
        val visibleFrame = Rect()
        root.getWindowVisibleDisplayFrame(visibleFrame)
        val covered = root.height - visibleFrame.bottom
        return if (covered > root.height * 0.15) covered else 0
    }
}
