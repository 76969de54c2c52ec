/*
 * Sets a TextView's text; the text comes before the view.
 */
package via.rider.util

import android.widget.TextView

object TextViewUtils {
    fun setText(text: String, textView: TextView) {
        textView.text = text
    }
}
