/*
 * Works like the id-based lookup but takes no id: invoking it asks the remote service for a Mifare
 * identification and gives callback either an Exception or the JSON value decoded into MifareInfo.
 */
package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.MifareInfo
import com.brirolin.authent.sdk.model.UserServiceResult
import com.google.gson.Gson

internal class DefaultUserServiceIdentificationClosure(
    private val userService: DefaultUserService,
    private val callback: UserServiceCallback<MifareInfo>
) : () -> Unit {

    override fun invoke() {
        // userServiceRemoteService must be non-null when invoke runs, because the !! throws
        // otherwise.
        userService.userServiceRemoteService!!
            .mifareIdentification(
                object : UserServiceRemoteCallback.Stub() {
                    override fun onResult(result: UserServiceResult) {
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
