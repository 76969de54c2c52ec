/*
 * Runs a task on the main thread after a delay, whichever thread calls it.
 */
package via.rider.infra.utils

import android.os.Handler
import android.os.Looper

object ActivityUtil {
    fun scheduleOnMainThread(runnable: Runnable, delayMillis: Long) {
        Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis)
    }
}
