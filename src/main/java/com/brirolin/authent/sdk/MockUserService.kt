/*
 * Simulates the UserService contract in memory. Signing in creates a fixed user and a random UUID
 * token, and the getters return them until signOut clears them. Elevated sign-in keeps its own
 * user and token pair with its own sign-out. Results go straight to the callback's onSuccess on
 * the caller's thread before the method returns, and onError is never called here. Validity checks
 * always report false, so callers see tokens that exist but are not valid.
 */
package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.MifareInfo
import com.brirolin.authent.sdk.model.User
import java.util.UUID

class MockUserService : UserService {

    /**
     * The normal and elevated sessions are independent: signOut clears only user and token, and
     * elevatedSignOut clears only the elevated pair.
     */
    private var user: User? = null
    private var elevatedUser: User? = null
    private var token: String? = null
    private var elevatedToken: String? = null
    override var onUserServiceListener: ((Boolean)-> Unit)? = null
    override var onSignOutServiceListener: (() -> Unit)? = null
    private val listeners = ArrayList<(Boolean) -> Unit>()

    override fun start() {
        log("call start()")
    }

    override fun signIn(callback: UserServiceCallback<User>) {
        log("call signIn()")
        // Repeat sign-ins keep the existing user and token rather than issuing new ones, so the
        // token changes only through refreshToken or after signOut.
        if (user == null) {
            user = User(
                UUID = "64c8100f-5d73-4106-9b8e-64c351aebc19",
                isConnected = true,
                name = "Alex MARTIN",
                id = "amartin",
                firstName = "Alex",
                lastName = "MARTIN",
                mail = "alex.martin@mock.example"
            )
        }
        if (token == null) {
            token = java.util.UUID.randomUUID().toString()
        }
        callback.onSuccess(user!!)
    }

    override fun getAccessToken(callback: UserServiceCallback<String?>) {
        log("call getAccessToken()")
        // This is null before signIn or after signOut.
        callback.onSuccess(token)
    }

    override fun getAccessTokenAndRefresh(callback: UserServiceCallback<String?>) {
        log("call getAccessTokenAndRefresh()")
        // No refresh happens here; the stored token is returned unchanged, as in getAccessToken.
        callback.onSuccess(token)
    }

    override fun isAccessTokenValid(callback: UserServiceCallback<Boolean>) {
        callback.onSuccess(false)
    }

    override fun isRefreshTokenValid(callback: UserServiceCallback<Boolean>) {
        callback.onSuccess(false)
    }

    override fun getUser(callback: UserServiceCallback<User?>) {
        log("call getUser()")
        callback.onSuccess(user)
    }

    override fun isConnected(callback: UserServiceCallback<Boolean>) {
        log("call isConnected()")
        // Connected and authorized both reduce to whether signIn has run since the last signOut;
        // the token is not checked.
        callback.onSuccess(user != null)
    }

    override fun isAuthorized(callback: UserServiceCallback<Boolean>) {
        log("call isAuthorized()")
        callback.onSuccess(user != null)
    }

    override fun refreshToken(callback: UserServiceCallback<String>) {
        log("call refreshToken()")
        // This replaces the token even when nobody is signed in, so getAccessToken can return a
        // token while getUser returns null.
        val newToken = java.util.UUID.randomUUID().toString()
        token = newToken
        callback.onSuccess(newToken)
    }

    override fun signOut(callback: UserServiceCallback<Unit>) {
        log("call signOut()")
        token = null
        user = null
        callback.onSuccess(Unit)
    }

    override fun elevatedSignIn(callback: UserServiceCallback<User>) {
        log("call elevatedSignIn()")
        if (elevatedUser == null) {
            elevatedUser = User(
                UUID = "64c8100f-5d73-4106-9b8e-64c351aebc19",
                isConnected = true,
                name = "Alex MARTIN",
                id = "amartin",
                firstName = "Alex",
                lastName = "MARTIN",
                mail = "alex.martin@mock.example"
            )
        }
        if (elevatedToken == null) {
            elevatedToken = java.util.UUID.randomUUID().toString()
        }
        callback.onSuccess(elevatedUser!!)
    }

    override fun getElevatedAccessToken(callback: UserServiceCallback<String?>) {
        log("call getElevatedAccessToken()")
        callback.onSuccess(elevatedToken)
    }

    override fun isElevatedAccessTokenValid(callback: UserServiceCallback<Boolean>) {
        callback.onSuccess(false)
    }

    override fun elevatedSignOut(callback: UserServiceCallback<Unit>) {
        log("call elevatedSignOut()")
        elevatedToken = null
        elevatedUser = null
        callback.onSuccess(Unit)
    }

    override fun stop() {
        log("call stop()")
    }

    override fun identification(callback: UserServiceCallback<MifareInfo>) { }

    override fun identificationById(mifareId: String, callback: UserServiceCallback<MifareInfo>) { }

    /**
     * Always true, so callers treat the mock as bound without calling start.
     */
    override fun isBind(): Boolean { return true }

    private fun log(msg: String) = Unit

    companion object {
        private const val TAG = "MockUserService"
    }
}
