/*
 * When invoked, sends mifareId to the remote identification call and routes its result to
 * callback, either as an Exception carrying the error text or as MifareInfo parsed from JSON.
 */
package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.MifareInfo
import com.brirolin.authent.sdk.model.UserServiceResult
import com.google.gson.Gson

internal class DefaultUserServiceIdentificationByIdClosure(
    private val userService: DefaultUserService,
    private val mifareId: String,
    private val callback: UserServiceCallback<MifareInfo>
) : () -> Unit {

    override fun invoke() {
        // userServiceRemoteService must be set before invoke runs, because the !! throws
        // otherwise.
        userService.userServiceRemoteService!!
            .identification(mifareId,
                object : UserServiceRemoteCallback.Stub() {
                    override fun onResult(result: UserServiceResult) {
                        // The error field wins over value: value is parsed only when error is
                        // null.
                        if (result.error != null) callback.onError(Exception(result.error))
                        else callback.onSuccess(
                            Gson().fromJson(
                                result.value,
                                MifareInfo::class.java
                            )
                        )
                    }
                })
    }
}
