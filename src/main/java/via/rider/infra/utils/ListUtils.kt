/*
 * Treats a null list the same as an empty one when testing for emptiness.
 */
package via.rider.infra.utils

object ListUtils {
    fun isEmpty(list: List<*>?) = list.isNullOrEmpty()
}
