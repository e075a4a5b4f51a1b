/*
 * Defines five log levels: verbose, debug, info, warning and error. Each takes a method name and a
 * message, with an overload that adds a throwable, and returns an int chosen by the
 * implementation.
 */
package com.brivetor.device.logger;

public interface Logger
{
    int v(String method, String message);

    int v(String method, String message, Throwable throwable);

    int d(String method, String message);

    int d(String method, String message, Throwable throwable);

    int i(String method, String message);

    int i(String method, String message, Throwable throwable);

    int w(String method, String message);

    int w(String method, String message, Throwable throwable);

    int e(String method, String message);

    int e(String method, String message, Throwable throwable);
}
