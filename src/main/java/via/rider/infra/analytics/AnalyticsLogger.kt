package via.rider.infra.analytics

import com.mparticle.MParticle
import via.rider.infra.logging.ViaLogger

/**
 * The app's analytics: the analytics service can't be had here, so every event goes to the log.
 */
class AnalyticsLogger {

    fun trackAnalyticsLog(analyticsLog: Any) {
        logger.info("analytics: $analyticsLog")
    }

    companion object {
        private val logger = ViaLogger.getLogger(AnalyticsLogger::class.java)

        @JvmStatic
        fun logCustomProperty(name: String, eventType: MParticle.EventType, properties: Map<String, Any>) {
            logger.info("analytics: $name ($eventType) $properties")
        }
    }
}
