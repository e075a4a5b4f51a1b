/*
 * Binds to an external Android service by explicit action and package, holds the resulting AIDL
 * proxy, and forwards each account request to it through runOnRemoteService. When no proxy is
 * held, runOnRemoteService reports UserServiceBindException, and any exception thrown while
 * starting a request goes to the caller's onError. start() must run before any request; the
 * ServiceConnection then sets or clears the proxy and sets notifyBinding, which pushes the current
 * bound state to onUserServiceListener. A connected proxy also registers a local broadcast
 * receiver that relays sign-out broadcasts to onSignOutServiceListener, and stop() unregisters it,
 * unbinds and drops the proxy.
 */
package com.brirolin.authent.sdk

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brirolin.authent.sdk.model.MifareInfo
import com.brirolin.authent.sdk.model.User
import com.brirolin.authent.sdk.model.UserServiceResult
import com.google.gson.Gson
import kotlin.properties.Delegates

class DefaultUserService(context: Context) : UserService {

    /**
     * The application context is kept, so the binding and the receiver registration belong to the
     * application rather than to the context the caller passed in.
     */
    private val context = context.applicationContext

    /**
     * Non-null only between onServiceConnected and a disconnect or stop(); isBind() and every
     * request check it.
     */
    internal var userServiceRemoteService: UserServiceRemoteService? = null

    /**
     * Records a successful bindService, so stop() calls unbindService once per successful start()
     * and never without a prior bind.
     */
    private var bindRequested = false

    private var _onUserServiceListener: ((Boolean) -> Unit)? = null
    /**
     * Once the binding state has been reported, a listener assigned later is called at once with
     * isBind(), so it does not miss an earlier connect or disconnect.
     */
    override var onUserServiceListener: ((Boolean) -> Unit)?
        get() = _onUserServiceListener
        set(value) {
            _onUserServiceListener = value
            if (notifyBinding) {
                _onUserServiceListener?.invoke(isBind())
            }
        }

    override var onSignOutServiceListener: (() -> Unit)? = null

    /**
     * The observer runs on every assignment, so each assignment of true, even a repeated one,
     * calls the listener with the current isBind(); assigning false never calls it.
     */
    internal var notifyBinding: Boolean by Delegates.observable(false) { _, _, newVal ->
        if (newVal) {
            _onUserServiceListener?.invoke(isBind())
        }
    }

    private val connection = object : ServiceConnection {

        override fun onServiceDisconnected(componentName: ComponentName?) {
            // The proxy is cleared before notifyBinding is set, so the listener receives false.
            userServiceRemoteService = null

            notifyBinding = true
        }

        override fun onServiceConnected(componentName: ComponentName, serviceBinder: IBinder) {
            // The proxy is set before notifyBinding, so the listener receives true.
            userServiceRemoteService = UserServiceRemoteService.Stub.asInterface(serviceBinder)

            notifyBinding = true

            // The sign-out receiver is registered on each connection; stop() removes it.
            registerSignOut()
        }
    }

    override fun start() {
        // Resetting here stops a listener assigned between start() and the connection from being
        // called with a stale state.
        notifyBinding = false

        val intent =
            Intent("com.brirolin.authent.service.UserService").apply {
                `package` = "com.brirolin.authent"
            }

        // BIND_AUTO_CREATE creates the service if it is not running. A false result means no
        // matching service could be bound, and this is thrown to the caller rather than reported
        // through the listener.
        val bindResult = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        if (!bindResult) {
            throw Exception("Unable to bind the service. Verify if Authent mobile is installed")
        }
        bindRequested = true
    }

    /**
     * Execute the block in the remote service only if is bind
     *
     * @param T callback response
     * @param callback the listener to receive the response or an error
     * @param block the block to run on the remote service
     */
    private fun <T : Any?> runOnRemoteService(
        callback: UserServiceCallback<T>,
        block: () -> Unit
    ) {
        // Exceptions thrown while calling the remote service are printed and passed to onError.
        try {
            // The blocks read the proxy with !!, which depends on this null check; an exception
            // they throw, including one from a proxy cleared in the meantime, goes to onError.
            userServiceRemoteService?.let {
                block()
            } ?: callback.onError(UserServiceBindException())
        } catch (ex: Exception) {
            ex.printStackTrace()
            callback.onError(ex)
        }
    }

    override fun signIn(callback: UserServiceCallback<User>) =
        runOnRemoteService(callback, DefaultUserServiceSignInClosure(this, callback))

    /**
     * The token string is passed on unparsed; a non-null error string becomes an Exception
     * carrying that text.
     */
    override fun getAccessToken(callback: UserServiceCallback<String?>) = runOnRemoteService(callback) {
        userServiceRemoteService!!.getAccessToken(object : UserServiceRemoteCallback.Stub() {
            override fun onResult(result: UserServiceResult) {
                if (result.error != null) {
                    callback.onError(Exception(result.error))
                } else {
                    callback.onSuccess(result.value)
                }
            }
        })
    }

    /**
     * Handles the result the same way as getAccessToken but calls the remote refresh variant.
     */
    override fun getAccessTokenAndRefresh(callback: UserServiceCallback<String?>) = runOnRemoteService(callback) {
        userServiceRemoteService!!.getAccessTokenAndRefresh(object : UserServiceRemoteCallback.Stub() {
            override fun onResult(result: UserServiceResult) {
                if (result.error != null) {
                    callback.onError(Exception(result.error))
                } else {
                    callback.onSuccess(result.value)
                }
            }
        })
    }

    override fun getUser(callback: UserServiceCallback<User?>) =
        runOnRemoteService(callback, DefaultUserServiceGetUserClosure(this, callback))

    override fun isConnected(callback: UserServiceCallback<Boolean>) =
        runOnRemoteService(callback, DefaultUserServiceIsConnectedClosure(this, callback))

    override fun isAccessTokenValid(callback: UserServiceCallback<Boolean>) =
        runOnRemoteService(callback, DefaultUserServiceIsAccessTokenValidClosure(this, callback))

    @Throws(RemoteException::class)
    override fun isRefreshTokenValid(callback: UserServiceCallback<Boolean>) {
        // Like the other calls, this one goes through runOnRemoteService, so when unbound the
        // callback receives UserServiceBindException.
        runOnRemoteService(callback) {
            userServiceRemoteService!!.isRefreshTokenValid(DefaultUserServiceIsRefreshTokenValidCallback(callback))
        }
    }

    @Deprecated("use the method isConnected(), isAccessTokenValid(), and isRefreshTokenValid()")
    override fun isAuthorized(callback: UserServiceCallback<Boolean>) =
        runOnRemoteService(callback, DefaultUserServiceIsAuthorizedClosure(this, callback))

    override fun refreshToken(callback: UserServiceCallback<String>) =
        runOnRemoteService(callback, DefaultUserServiceRefreshTokenClosure(this, callback))

    override fun signOut(callback: UserServiceCallback<Unit>) =
        runOnRemoteService(callback, DefaultUserServiceSignOutClosure(this, callback))

    override fun identification(callback: UserServiceCallback<MifareInfo>) =
        runOnRemoteService(callback, DefaultUserServiceIdentificationClosure(this, callback))

    override fun identificationById(mifareId: String, callback: UserServiceCallback<MifareInfo>) =
        runOnRemoteService(callback, DefaultUserServiceIdentificationByIdClosure(this, mifareId, callback))

    override fun elevatedSignIn(callback: UserServiceCallback<User>) {
        runOnRemoteService(callback) {
            userServiceRemoteService!!.elevatedSignIn(object : UserServiceRemoteCallback.Stub() {
                override fun onResult(result: UserServiceResult) {
                    if (result.error != null) {
                        callback.onError(Exception(result.error))
                    } else {
                        // The value is decoded from JSON into User with Gson, as in
                        // DefaultUserServiceGetUserCallback.
                        callback.onSuccess(
                            Gson().fromJson(
                                result.value,
                                User::class.java
                            )
                        )
                    }
                }
            })
        }
    }

    override fun getElevatedAccessToken(callback: UserServiceCallback<String?>) {
        runOnRemoteService(callback) {
            userServiceRemoteService!!.getElevatedAccessToken(object : UserServiceRemoteCallback.Stub() {
                override fun onResult(result: UserServiceResult) {
                    if (result.error != null) {
                        callback.onError(Exception(result.error))
                    } else {
                        callback.onSuccess(result.value)
                    }
                }
            })
        }
    }

    override fun isElevatedAccessTokenValid(callback: UserServiceCallback<Boolean>) =
        runOnRemoteService(callback, DefaultUserServiceIsElevatedAccessTokenValidClosure(this, callback))

    override fun elevatedSignOut(callback: UserServiceCallback<Unit>) {
        runOnRemoteService(callback) {
            userServiceRemoteService!!.elevatedSignOut(object : UserServiceRemoteCallback.Stub() {
                override fun onResult(result: UserServiceResult) {
                    if (result.error != null) {
                        callback.onError(Exception(result.error))
                    } else {
                        // Only the absence of an error is checked; the result value is ignored.
                        callback.onSuccess(Unit)
                    }
                }
            })
        }
    }

    private fun registerSignOut() {
        // LocalBroadcastManager delivers only broadcasts sent inside this process, so the sign-out
        // action must be sent locally.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(localSignOutReceiver, IntentFilter("com.brirolin.authent.sdk.action.SIGN_OUT"))
    }

    private fun unregisterSignOut() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localSignOutReceiver)
    }

    /**
     * An inner class, so it reads the current onSignOutServiceListener when a broadcast arrives;
     * the intent's contents are ignored.
     */
    inner class LocalSignOutReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            onSignOutServiceListener?.invoke()
        }
    }

    /**
     * The same instance is passed to register and unregister, so LocalBroadcastManager can find
     * and remove it.
     */
    private val localSignOutReceiver = LocalSignOutReceiver()

    override fun stop() {
        // Reset first, so a listener assigned after stop() is not called.
        notifyBinding = false

        unregisterSignOut()

        // unbindService runs whenever start() bound the service, connected or not, and the
        // reference is cleared so isBind reports false.
        if (bindRequested) {
            bindRequested = false
            context.unbindService(connection)
        }
        // Cleared here as well, because unbindService does not lead to onServiceDisconnected, so
        // without this isBind() would still report true.
        userServiceRemoteService = null
    }

    override fun isBind(): Boolean = userServiceRemoteService != null

    /**
     * runOnRemoteService passes this to onError when a request arrives while no proxy is held.
     */
    class UserServiceBindException : Exception(
        "UserService is not binded at UserServiceRemoteService. Try calling the start () method or wait for the service to bind."
    )
}
