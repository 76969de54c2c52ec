/*
 * Holds one shared analytics logger behind a single eagerly made instance, reached through get().
 */
package via.rider.analytics

import via.rider.infra.analytics.AnalyticsLogger

class AnalyticsManager private constructor() {

    val analyticsLogger = AnalyticsLogger()

    companion object {
        private val instance = AnalyticsManager()

        @JvmStatic
        fun get() = instance
    }
}
