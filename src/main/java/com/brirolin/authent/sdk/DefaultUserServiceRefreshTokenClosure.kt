/*
 * Requests a token refresh from the remote service when invoked and gives callback the returned
 * string unchanged, or an Exception holding the error text.
 */
package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.UserServiceResult

internal class DefaultUserServiceRefreshTokenClosure(
    private val userService: DefaultUserService,
    private val callback: UserServiceCallback<String>
) : () -> Unit {

    override fun invoke() {
        userService.userServiceRemoteService!!.refreshToken(
            object : UserServiceRemoteCallback.Stub() {
                override fun onResult(result: UserServiceResult) {
                    // A successful reply must carry a value, because a null value throws at the
                    // !!.
                    if (result.error != null) callback.onError(Exception(result.error))
                    else callback.onSuccess(result.value!!)
                }
            })
    }
}
