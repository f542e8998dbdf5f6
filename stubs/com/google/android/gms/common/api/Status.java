package com.google.android.gms.common.api;

/**
 * Stand-in for the Google Play services result status (play-services-base): status code 0 is
 * success, as in the service's CommonStatusCodes.
 */
public final class Status {

    public static final int SUCCESS = 0;
    public static final int INTERNAL_ERROR = 8;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        // Only 0 counts as success here, but the real Status also counts negative codes as
        // success.
        return statusCode == SUCCESS;
    }
}
