package com.google.android.gms.common.api;

/** Stand-in for the Google Play services call result (play-services-base). */
public interface Result {

    Status getStatus();
}
