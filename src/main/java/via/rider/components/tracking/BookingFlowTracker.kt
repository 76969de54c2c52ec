package via.rider.components.tracking

/**
 * The current booking flow: the names of its steps, in order. The screen that runs the booking
 * starts a flow with its steps, and ends it with none.
 */
class BookingFlowTracker private constructor() {

    var steps: List<String> = emptyList()
        private set

    fun startFlow(steps: List<String>) {
        this.steps = steps
    }

    fun isFlowActive() = steps.isNotEmpty()

    fun containsStep(step: String) = step in steps

    companion object {
        private val instance = BookingFlowTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
