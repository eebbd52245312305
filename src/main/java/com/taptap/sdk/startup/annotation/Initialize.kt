package com.taptap.sdk.startup.annotation

/**
 * Marks an initialize task; [dependsOn] names (fully qualified) the tasks that must run before it.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Initialize(val dependsOn: Array<String> = [])
