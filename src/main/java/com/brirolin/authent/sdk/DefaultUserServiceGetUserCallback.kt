/*
 * Holds the closure only to reach its callback. A non-null error string is wrapped in an Exception
 * for onError, and the value is decoded only otherwise, so onSuccess is never called for an error
 * result.
 */
package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.User
import com.brirolin.authent.sdk.model.UserServiceResult
import com.google.gson.Gson

/**
 * Remote callback for [DefaultUserService.getUser]: parses the returned JSON into a [User].
 */
class DefaultUserServiceGetUserCallback internal constructor(
    private val closure: DefaultUserServiceGetUserClosure
) : UserServiceRemoteCallback.Stub() {

    override fun onResult(result: UserServiceResult) {
        if (result.error != null) {
            closure.callback.onError(Exception(result.error))
        } else {
            closure.callback.onSuccess(
                Gson().fromJson(
                    result.value,
                    User::class.java
                )
            )
        }
    }
}
