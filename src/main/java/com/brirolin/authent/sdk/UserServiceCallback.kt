/*
 * Receives one asynchronous outcome: onSuccess with the typed result, or onError with the failure.
 */
package com.brirolin.authent.sdk

interface UserServiceCallback<T> {
    fun onSuccess(result: T)
    fun onError(throwable: Throwable)
}
