package com.google.android.gms.common.api;

/** Stand-in for the Google Play services result callback (play-services-base). */
public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
