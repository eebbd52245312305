/*
 * Maps each service interface's Class to one implementation in a concurrent map; a later register
 * replaces the earlier one.
 */
package com.taptap.sdk.servicemanager.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the services that modules register, usually from their initialize task.
 */
object ServiceManagerComponent {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    /**
     * Matches only the exact Class a service was registered under.
     */
    fun <T : Any> find(type: Class<T>): T? = services[type]?.let(type::cast)
}
