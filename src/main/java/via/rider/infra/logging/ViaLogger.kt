package via.rider.infra.logging

import android.util.Log

/**
 * The app's logger: writes to Android's log under the class's simple name.
 */
class ViaLogger private constructor(private val tag: String) {

    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun info(message: String) {
        Log.i(tag, message)
    }

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }

    companion object {
        @JvmStatic
        fun getLogger(type: Class<*>) = ViaLogger(type.simpleName)
    }
}
