/*
 * Checks the remote connection state when invoked and passes the outcome to callback.
 */
package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.UserServiceResult
import com.brirolin.authent.sdk.model.parseBoolean

internal class DefaultUserServiceIsConnectedClosure(
    private val userService: DefaultUserService,
    private val callback: UserServiceCallback<Boolean>
) : () -> Unit {

    override fun invoke() {
        userService.userServiceRemoteService!!.isConnected(
            object : UserServiceRemoteCallback.Stub() {
                override fun onResult(result: UserServiceResult) {
                    // Unlike the token checks, the Boolean comes from parseBoolean on the whole
                    // result, not from value directly, and an error still takes precedence.
                    if (result.error != null) callback.onError(Exception(result.error))
                    else callback.onSuccess(result.parseBoolean())
                }
            })
    }
}
