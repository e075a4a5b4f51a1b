package com.zenrovia.mpos.sdk;

import com.zenrovia.mpos.sdk.process.manager.Result;

import rx.Observable;

/**
 * What start() and executeTransaction() give back: the process runs when its observable is
 * subscribed, and emits one Result.
 */
public class MposResult {

    private final Observable<Result> observable;

    public MposResult(Observable<Result> observable) {
        this.observable = observable;
    }

    public Observable<Result> getObservable() {
        return observable;
    }
}
