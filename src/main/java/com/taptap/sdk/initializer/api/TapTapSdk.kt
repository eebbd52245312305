package com.taptap.sdk.initializer.api

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

/**
 * The start: an app calls [init] once, before any module is used.
 */
object TapTapSdk {
    private val tasks = listOf(
        "com.taptap.sdk.login.LoginInitializeTask",
    )

    /** Runs each initialize task once, after the tasks its @Initialize dependsOn names. */
    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions) {
        TapTapKit.context = context.applicationContext
        TapTapKit.sdkOptions = options
        val started = mutableSetOf<String>()
        fun start(name: String) {
            if (!started.add(name)) return
            val type = Class.forName(name)
            type.getAnnotation(Initialize::class.java)?.dependsOn?.forEach(::start)
            (type.getDeclaredConstructor().newInstance() as InitializeTask)
                .execute(TapTapKit.context, options)
        }
        tasks.forEach(::start)
    }
}
