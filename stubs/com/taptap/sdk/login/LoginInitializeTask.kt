// Stand-in for the sign-in module's initialize task: registers the sign-in stand-in as the
// LoginService that other modules look up.
package com.taptap.sdk.login

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

@Initialize
class LoginInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        ServiceManagerComponent.register(LoginService::class.java, TapTapLogin)
    }
}
