package via.rider.frontend.entity

/**
 * The details of this app that its requests carry.
 */
class ClientDetails(val appId: String, val osVersion: Int)
