package com.google.android.gms.common.api;

/**
 * Stand-in for the Google Play services OAuth scope (play-services-base); the scope a client
 * asks for (Drive.SCOPE_FILE).
 */
public final class Scope {

    final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
