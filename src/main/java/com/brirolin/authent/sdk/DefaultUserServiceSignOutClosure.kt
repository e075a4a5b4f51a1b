/*
 * Triggers the remote sign-out when invoked and tells callback whether it succeeded.
 */
package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.UserServiceResult

internal class DefaultUserServiceSignOutClosure(
    private val userService: DefaultUserService,
    private val callback: UserServiceCallback<Unit>
) : () -> Unit {

    override fun invoke() {
        userService.userServiceRemoteService!!.signOut(
            object : UserServiceRemoteCallback.Stub() {
                override fun onResult(result: UserServiceResult) {
                    // Any value in the reply is ignored, and success is signalled with Unit
                    // whenever error is null.
                    if (result.error != null) callback.onError(Exception(result.error))
                    else callback.onSuccess(Unit)
                }
            })
    }
}
