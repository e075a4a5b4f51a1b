package com.brirolin.authent.sdk

import com.brirolin.authent.sdk.model.User

/**
 * Deferred call to the remote getUser; the result reaches callback through
 * DefaultUserServiceGetUserCallback, which is why callback is internal.
 */
internal class DefaultUserServiceGetUserClosure(
    private val userService: DefaultUserService,
    internal val callback: UserServiceCallback<User?>
) : () -> Unit {

    override fun invoke() {
        userService.userServiceRemoteService!!.getUser(DefaultUserServiceGetUserCallback(this))
    }
}
