/*
 * A city reduced to its id, which requests send as city_id.
 */
package via.rider.frontend.entity.city

class City(val cityId: Long)
