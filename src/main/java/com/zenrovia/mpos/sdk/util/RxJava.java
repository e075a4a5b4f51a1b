/*
 * Schedulers used for subscribing (I/O pool) and observing (Android main thread); public and
 * reassignable.
 */
package com.zenrovia.mpos.sdk.util;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxJava
{
    public static Scheduler SUBSCRIBE_ON = Schedulers.io();
    public static Scheduler OBSERVE_ON   = AndroidSchedulers.mainThread();
}
