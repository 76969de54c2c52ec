package via.rider.util

import android.content.Context
import android.graphics.Typeface

object TypefaceUtils {
    /** The typeface whose family name the string resource holds. */
    fun getTypeface(context: Context, familyNameRes: Int): Typeface =
        Typeface.create(context.getString(familyNameRes), Typeface.NORMAL)
}
