// Stand-in for the sign-in service (the login module and its server): login takes the player's
// ids as given and makes fresh tokens; no account or server is asked.
package com.taptap.sdk.login

import com.taptap.sdk.login.api.LoginService
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object TapTapLogin : LoginService {
    const val LOGGED_IN = 200001
    const val LOGGED_OUT = 200004

    private val callbacks = CopyOnWriteArrayList<TapTapLoginCallback>()
    private val owners = ConcurrentHashMap<AccessToken, String>()

    @Volatile
    override var currentTapAccount: TapTapAccount? = null
        private set

    override fun registerTapLoginCallback(callback: TapTapLoginCallback) {
        callbacks.addIfAbsent(callback)
    }

    /** Logs the player in with new tokens and tells the callbacks 200001. */
    @JvmStatic
    @JvmOverloads
    fun login(openId: String, unionId: String = openId, name: String = openId): TapTapAccount {
        val account = TapTapAccount(openId, unionId, name, newToken(openId), newToken(openId))
        currentTapAccount = account
        callbacks.forEach { it.onLoginStatusChange(LOGGED_IN) }
        return account
    }

    /** Forgets the account and tells the callbacks 200004. */
    @JvmStatic
    fun logout() {
        currentTapAccount = null
        callbacks.forEach { it.onLoginStatusChange(LOGGED_OUT) }
    }

    /** The open id of the player a token was made for; null for a token this service never made. */
    fun playerOf(token: AccessToken): String? = owners[token]

    private fun newToken(openId: String) =
        AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString()).also { owners[it] = openId }
}
