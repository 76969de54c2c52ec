package via.rider.repository

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings: what sign-in and the screens store, in one preferences file whose
 * keys start with "via.rider.repository.".
 */
abstract class BaseRepository(context: Context) {

    protected val prefs: SharedPreferences = preferences(context)

    companion object {
        @JvmStatic
        fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences("via.rider.repository", Context.MODE_PRIVATE)
    }
}
