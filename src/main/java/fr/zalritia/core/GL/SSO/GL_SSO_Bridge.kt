/*
 * Wraps one DefaultUserService so callers can drive sign-in, token requests, identification and
 * sign-out through SsoListener callbacks. instanciate must run before any other method, because
 * each one dereferences SERVICE with !! and throws NullPointerException while it is null. start
 * and stop then control the service's lifetime. Most operations pass the service callback's
 * success or error straight to the listener. signIn, elevatedSignIn and identificationMiFare
 * instead chain into a second token request, so the listener gets a token rather than the user or
 * card data. connect and the three listener setters all write the same two service properties, so
 * whichever runs last wins.
 */
package fr.zalritia.core.GL.SSO

import android.content.Context
import android.os.RemoteException
import com.brirolin.authent.sdk.DefaultUserService
import com.brirolin.authent.sdk.UserServiceCallback
import com.brirolin.authent.sdk.model.MifareInfo
import com.brirolin.authent.sdk.model.User
import fr.zalritia.core.GL.SSO.SSO_interfaces.ServiceListener
import fr.zalritia.core.GL.SSO.SSO_interfaces.SsoListener
import fr.zalritia.core.GetResponse
import fr.zalritia.core.logger.Log_Dev

class GL_SSO_Bridge {
    /**
     * Null until instanciate runs; it is public and mutable, so outside code can replace or clear
     * it.
     */
    var SERVICE: DefaultUserService? = null

    fun instanciate(context: Context) {
        // Each call builds a fresh service and drops the reference to any earlier one without
        // calling stop on it.
        this.SERVICE = DefaultUserService(context)
    }

    fun start() {
        SERVICE!!.start()
    }

    fun stop() {
        SERVICE!!.stop()
    }

    fun connect(listener: ServiceListener) {
        // Sign-out events reach onServiceOut, and user-service events reach onServiceIn.
        SERVICE!!.onSignOutServiceListener = {
            listener.onServiceOut()
        }

        SERVICE!!.onUserServiceListener = {
            listener.onServiceIn()
        }
    }

    fun signIn(listener: SsoListener<String>) {
        SERVICE!!.signIn(object : UserServiceCallback<User> {
            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

            override fun onSuccess(result: User) {
                // The User is ignored and a second request fetches the token, so an error from
                // that request also reaches this same listener.
                getAccessToken(listener)
            }
        })
    }

    fun getAccessToken(listener: SsoListener<String>) {
        SERVICE!!.getAccessToken(object : UserServiceCallback<String?> {
            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

            override fun onSuccess(result: String?) {
                listener.onSuccess(result)
            }
        })
    }

    fun getAccessTokenAndRefresh(listener: SsoListener<String>) {
        SERVICE!!.getAccessTokenAndRefresh(object : UserServiceCallback<String?> {
            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

            override fun onSuccess(result: String?) {
                listener.onSuccess(result)
            }
        })
    }

    fun isConnected(listener: SsoListener<Boolean>) {
        SERVICE!!.isConnected(object : UserServiceCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                listener.onSuccess(result)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }
        })
    }

    fun isAccessTokenValid(listener: SsoListener<Boolean>) {
        SERVICE!!.isAccessTokenValid(object : UserServiceCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                listener.onSuccess(result)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }
        })
    }

    /**
     * The annotation only declares RemoteException for Java callers; nothing in the body catches
     * or throws it.
     */
    @Throws(RemoteException::class)
    fun isRefreshTokenValid(listener: SsoListener<Boolean>) {
        SERVICE!!.isRefreshTokenValid(object : UserServiceCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                listener.onSuccess(result)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }
        })
    }

    fun refreshToken(listener: SsoListener<String>) {
        SERVICE!!.refreshToken(object : UserServiceCallback<String> {
            override fun onSuccess(result: String) {
                listener.onSuccess(result)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }
        })
    }

    fun signOut(listener: SsoListener<String>) {
        SERVICE!!.signOut(object : UserServiceCallback<Unit> {
            override fun onSuccess(result: Unit) {
                // Unit.toString() yields "kotlin.Unit", so a successful sign-out always delivers
                // that fixed text rather than any data.
                listener.onSuccess(result.toString())
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }
        })
    }

    fun checkIsBing(): Boolean {
        // Returns the service's isBind state synchronously, with no callback involved.
        return SERVICE!!.isBind()
    }

    fun setOnUserServiceListener(run: Runnable) {
        SERVICE!!.onUserServiceListener = { run.run() }
    }

    fun setOnSignOutServiceListener(run: Runnable) {
        SERVICE!!.onSignOutServiceListener = { run.run() }
    }

    fun setOnConnexionListener(connectedListener: GetResponse<Boolean>) {
        // A user-service event reports true, and a sign-out event reports false.
        SERVICE!!.onUserServiceListener = { connectedListener.onResponse(true) }
        SERVICE!!.onSignOutServiceListener = { connectedListener.onResponse(false) }
    }

    fun identification(listener: SsoListener<MifareInfo>) {
        SERVICE!!.identification(object : UserServiceCallback<MifareInfo> {
            override fun onSuccess(result: MifareInfo) {
                listener.onSuccess(result)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }
        })
    }

    fun elevatedSignIn(listener: SsoListener<String>) {
        SERVICE!!.elevatedSignIn(object : UserServiceCallback<User> {
            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

            override fun onSuccess(result: User) {
                // As in signIn, the User is dropped, and the listener later receives the elevated
                // token or that request's error.
                getElevatedAccessToken(listener)
            }
        })
    }

    fun getElevatedAccessToken(listener: SsoListener<String>) {
        // Only exceptions thrown while the request is being issued are caught here. They are
        // logged, and the listener receives neither success nor error, so the caller gets no
        // result at all.
        try {
            SERVICE!!.getElevatedAccessToken(object : UserServiceCallback<String?> {
                override fun onError(throwable: Throwable) {
                    listener.onError(throwable)
                }

                override fun onSuccess(result: String?) {
                    listener.onSuccess(result)
                }
            })
        }catch (e : Exception){
            Log_Dev.sso.e(javaClass, "", e.message)
        }
    }

    fun identificationMiFare(id: String, listener: SsoListener<String>) {
        SERVICE!!.identificationById(id, object : UserServiceCallback<MifareInfo> {
            override fun onSuccess(result: MifareInfo) {
                // The MifareInfo for the given id is discarded, and the ordinary access token, not
                // the elevated one, is requested.
                getAccessToken(listener)
            }

            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }
        })
    }
}
