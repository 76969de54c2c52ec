/*
 * A user's first and last name, either of which may be null.
 */
package via.rider.frontend.entity.user

class UserProfile(val firstName: String?, val lastName: String?)
