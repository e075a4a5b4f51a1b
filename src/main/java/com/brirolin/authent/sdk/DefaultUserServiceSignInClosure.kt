/*
 * Starts a remote sign-in when invoked; on success the JSON in value is decoded into a User for
 * callback, and otherwise the error text is wrapped in an Exception.
 */
package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.User
import com.brirolin.authent.sdk.model.UserServiceResult
import com.google.gson.Gson

internal class DefaultUserServiceSignInClosure(
    private val userService: DefaultUserService,
    private val callback: UserServiceCallback<User>
) : () -> Unit {

    override fun invoke() {
        userService.userServiceRemoteService!!.signIn(
            object : UserServiceRemoteCallback.Stub() {
                override fun onResult(result: UserServiceResult) {
                    // A new Gson instance is built for each reply, and parsing happens only when
                    // error is null.
                    if (result.error != null) callback.onError(Exception(result.error))
                    else callback.onSuccess(
                        Gson().fromJson(
                            result.value,
                            User::class.java
                        )
                    )
                }
            })
    }
}
