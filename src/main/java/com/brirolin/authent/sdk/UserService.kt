/*
 * Declares an asynchronous sign-in session contract. Each query or action delivers its outcome
 * through a UserServiceCallback instead of a return value. It covers separate normal and elevated
 * sessions, card identification calls, and start and stop around use.
 */
package com.brirolin.authent.sdk

import android.os.RemoteException
import com.brirolin.authent.sdk.model.MifareInfo
import com.brirolin.authent.sdk.model.User

interface UserService {
    var onUserServiceListener: ((Boolean) -> Unit)?
    var onSignOutServiceListener: (() -> Unit)?
    fun start()
    fun signIn(callback: UserServiceCallback<User>)
    fun getAccessToken(callback: UserServiceCallback<String?>)
    fun getAccessTokenAndRefresh(callback: UserServiceCallback<String?>)
    fun isAccessTokenValid(callback: UserServiceCallback<Boolean>)
    /**
     * Declares RemoteException as a checked exception for Java callers of this one method.
     */
    @Throws(RemoteException::class)
    fun isRefreshTokenValid(callback: UserServiceCallback<Boolean>)
    fun getUser(callback: UserServiceCallback<User?>)
    fun isConnected(callback: UserServiceCallback<Boolean>)
    fun isAuthorized(callback: UserServiceCallback<Boolean>)
    fun refreshToken(callback: UserServiceCallback<String>)
    fun signOut(callback: UserServiceCallback<Unit>)
    fun elevatedSignIn(callback: UserServiceCallback<User>)
    fun getElevatedAccessToken(callback: UserServiceCallback<String?>)
    fun isElevatedAccessTokenValid(callback: UserServiceCallback<Boolean>)
    fun elevatedSignOut(callback: UserServiceCallback<Unit>)
    fun stop()
    fun identification(callback: UserServiceCallback<MifareInfo>)
    fun identificationById(mifareId:String, callback: UserServiceCallback<MifareInfo>)
    /**
     * This is the only query that answers directly instead of through a callback.
     */
    fun isBind(): Boolean

    companion object {
        const val ACTION_SIGN_OUT = "com.brirolin.action.SIGN_OUT"
    }
}
