package via.rider.util

import android.app.Activity
import android.widget.Toast

object MessageHelper {
    /** A short message on the activity's screen. */
    fun showMessage(activity: Activity, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
