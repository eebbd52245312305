package com.taptap.sdk.servicemanager

import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

/**
 * Lets a module reach another module's service by its interface, without depending on its
 * implementation.
 */
object ServiceManager {
    /** The implementation registered for [type], or null when no module registered one. */
    fun <T : Any> getService(type: Class<T>): T? = ServiceManagerComponent.find(type)
}
