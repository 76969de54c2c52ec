/*
 * Tells dark theme from the night bits of uiMode, with the UI mode type bits masked out.
 */
package via.rider.util

import android.content.Context
import android.content.res.Configuration

object ThemeUtils {
    fun isDarkTheme(context: Context) =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
