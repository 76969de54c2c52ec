package via.rider.frontend.entity.plusone

/**
 * A type of passenger who may ride along, with the number of them the rider has chosen.
 */
class PlusOneType(val id: Int, val name: String?, var currentPassengersCount: Int)
