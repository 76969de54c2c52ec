/*
 * One ticket's title and description. It is Serializable so it can travel in fragment arguments.
 */
package via.rider.frontend.response.tickets

import java.io.Serializable

class Ticket(val title: String?, val description: String?) : Serializable
