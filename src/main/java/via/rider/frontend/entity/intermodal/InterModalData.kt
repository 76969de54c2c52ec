/*
 * An inter-modal option, carrying only a title that may be null.
 */
package via.rider.frontend.entity.intermodal

class InterModalData(val title: String?)
