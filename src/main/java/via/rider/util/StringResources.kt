/*
 * Looks up a string resource while ignoring the current locale.
 */
package via.rider.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object StringResources {
    /** The resource's text in the app's default language. */
    fun getFallbackString(context: Context, resId: Int): String {
        // A copy, so the context's own configuration stays untouched. Locale.ROOT makes lookup
        // fall back to the unqualified values folder.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale.ROOT)
        return context.createConfigurationContext(configuration).getString(resId)
    }
}
