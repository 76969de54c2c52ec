package via.rider.frontend.entity.auth

/**
 * The signed-in rider's credentials, which every backend request carries.
 */
class Credentials(val id: Long, val token: String?)
