/*
 * Asks the remote service whether the access token is valid and reports the answer to callback as
 * a Boolean or as an Exception.
 */
package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.UserServiceResult

internal class DefaultUserServiceIsAccessTokenValidClosure(
    private val userService: DefaultUserService,
    private val callback: UserServiceCallback<Boolean>
) : () -> Unit {

    override fun invoke() {
        userService.userServiceRemoteService!!.isAccessTokenValid(
            object : UserServiceRemoteCallback.Stub() {
                override fun onResult(result: UserServiceResult) {
                    // toBoolean turns "TRUE" into true and "1" into false, and a null value throws
                    // at the !!.
                    if (result.error != null) callback.onError(Exception(result.error))
                    else callback.onSuccess(result.value!!.toBoolean())
                }
            })
    }
}
