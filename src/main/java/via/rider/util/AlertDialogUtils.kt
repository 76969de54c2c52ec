/*
 * Builds and shows one-button alert dialogs, plain or titled as an error, from one shared builder.
 */
package via.rider.util

import abudhabi.healthlink.R
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

object AlertDialogUtils {

    /** A message with one button, which runs the listener. */
    fun showAlert(activity: Activity?, message: String?, listener: DialogInterface.OnClickListener): AlertDialog =
        builder(activity, message, listener).show()

    /** The same, titled as an error. */
    @JvmStatic
    fun showErrorDialog(activity: Activity?, message: String?, listener: DialogInterface.OnClickListener): AlertDialog =
        builder(activity, message, listener).setTitle(R.string.error_title).show()

    /**
     * The dialog cannot be cancelled, so the back key and outside touches leave it up. The OK
     * button is the only way shown here to dismiss it, and it runs the listener.
     */
    private fun builder(activity: Activity?, message: String?, listener: DialogInterface.OnClickListener) =
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, listener)
}
