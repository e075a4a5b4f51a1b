/*
 * Handles a refresh-token validity reply by turning it into a Boolean for callback, or into an
 * Exception when error is set; it makes no remote call itself.
 */
package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.UserServiceResult

internal class DefaultUserServiceIsRefreshTokenValidCallback(
    private val callback: UserServiceCallback<Boolean>
) : UserServiceRemoteCallback.Stub() {

    override fun onResult(result: UserServiceResult) {
        if (result.error != null) callback.onError(Exception(result.error))
        else callback.onSuccess(result.value!!.toBoolean())
    }
}
