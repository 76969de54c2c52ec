/*
 * Inflates the subclass's layout into itself during construction. getLayoutResourceId is called
 * from init, before the subclass's own properties are initialized, so it must not depend on them.
 */
package via.rider.components.map

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

/**
 * A view that inflates its layout into itself when made.
 */
abstract class BaseLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true)
    }

    abstract fun getLayoutResourceId(): Int
}
