package com.google.android.gms.common.api;

/**
 * Stand-in for the Google Play services pending result (play-services-base). The stand-in
 * services answer at once, so the result is already there and reaches the callback as soon as
 * it is set.
 */
public final class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
