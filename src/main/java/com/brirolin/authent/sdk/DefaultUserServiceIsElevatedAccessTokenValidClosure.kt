/*
 * Asks the remote service whether the elevated access token is still valid, and reports a Boolean
 * or an Exception to callback.
 */
package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.UserServiceResult

internal class DefaultUserServiceIsElevatedAccessTokenValidClosure(
    private val userService: DefaultUserService,
    private val callback: UserServiceCallback<Boolean>
) : () -> Unit {

    override fun invoke() {
        userService.userServiceRemoteService!!.isElevatedAccessTokenValid(
            object : UserServiceRemoteCallback.Stub() {
                override fun onResult(result: UserServiceResult) {
                    // value must be non-null here; "True" gives true, while "false" or "0" gives
                    // false.
                    if (result.error != null) callback.onError(Exception(result.error))
                    else callback.onSuccess(result.value!!.toBoolean())
                }
            })
    }
}
