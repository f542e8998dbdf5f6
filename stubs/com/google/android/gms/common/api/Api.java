package com.google.android.gms.common.api;

/**
 * Stand-in for the Google Play services API key type (play-services-base, served only by
 * Google's own repository, and a sign-in cloud service that is not rebuilt here). It names the
 * service a client is built for (Drive.API).
 */
public final class Api {

    final String name;

    public Api(String name) {
        this.name = name;
    }
}
