package via.rider.repository

import android.content.Context
import via.rider.frontend.entity.city.City

/** The rider's current city, as sign-in stored it. */
class CityRepository(context: Context) : BaseRepository(context) {

    val city: City?
        get() = if (prefs.contains(CITY_ID)) City(prefs.getLong(CITY_ID, 0)) else null

    companion object {
        const val CITY_ID = "via.rider.repository.CITY_ID"
    }
}
