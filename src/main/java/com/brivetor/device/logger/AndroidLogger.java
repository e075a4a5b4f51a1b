/*
 * Writes log messages through Android's Log class under one tag fixed at construction. Each
 * message is prefixed with the caller's method name and a colon. Each level method maps to the
 * matching Log call and returns that call's int result unchanged. Example: method "connect" with
 * message "ok" is logged as "connect: ok".
 */
package com.brivetor.device.logger;

import android.util.Log;

public class AndroidLogger implements Logger
{
    /**
     * This tag is shared by every message this instance writes. Only the constructor sets it.
     */
    private String TAG;

    public AndroidLogger(String TAG)
    {
        this.TAG = TAG;
    }

    @Override
    public int v(String method, String message)
    {
        return Log.v(TAG, method + ": " + message);
    }

    @Override
    public int v(String method, String message, Throwable throwable)
    {
        return Log.v(TAG, method + ": " + message, throwable);
    }

    @Override
    public int d(String method, String message)
    {
        return Log.d(TAG, method + ": " + message);
    }

    @Override
    public int d(String method, String message, Throwable throwable)
    {
        return Log.d(TAG, method + ": " + message, throwable);
    }

    @Override
    public int i(String method, String message)
    {
        return Log.i(TAG, method + ": " + message);
    }

    @Override
    public int i(String method, String message, Throwable throwable)
    {
        return Log.i(TAG, method + ": " + message, throwable);
    }

    @Override
    public int w(String method, String message)
    {
        return Log.w(TAG, method + ": " + message);
    }

    @Override
    public int w(String method, String message, Throwable throwable)
    {
        return Log.w(TAG, method + ": " + message, throwable);
    }

    @Override
    public int e(String method, String message)
    {
        return Log.e(TAG, method + ": " + message);
    }

    @Override
    public int e(String method, String message, Throwable throwable)
    {
        return Log.e(TAG, method + ": " + message, throwable);
    }
}
