/*
 * Implements the logging interface by discarding everything: every level method, with or without a
 * throwable, ignores its arguments, writes nothing and returns 0. Passing it to
 * LoggerFactory.setDefaultLogger silences logging that goes through the default logger.
 */
package com.brivetor.device.logger;

public class EloNoOpLogger implements Logger
{
    /**
     * Arguments are never read, so null method names, messages or throwables are accepted.
     */
    @Override
    public int v(String method, String message) { return 0; }

    @Override
    public int v(String method, String message, Throwable throwable) { return 0; }

    @Override
    public int d(String method, String message) { return 0; }

    @Override
    public int d(String method, String message, Throwable throwable) { return 0; }

    @Override
    public int i(String method, String message) { return 0; }

    @Override
    public int i(String method, String message, Throwable throwable) { return 0; }

    @Override
    public int w(String method, String message) { return 0; }

    @Override
    public int w(String method, String message, Throwable throwable) { return 0; }

    @Override
    public int e(String method, String message) { return 0; }

    @Override
    public int e(String method, String message, Throwable throwable) { return 0; }
}
