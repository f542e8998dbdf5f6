package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

/**
 * Stand-in for the Google Play services client (play-services-base). Signing in to the cloud
 * service is not rebuilt: connect() succeeds at once and tells the connection callbacks, and the
 * services built on the client (Drive) keep their data on this device, under the context's
 * files folder.
 */
public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final ArrayList<Api> apis = new ArrayList<>();
        private final ArrayList<Scope> scopes = new ArrayList<>();
        private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final ArrayList<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final ArrayList<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<>(builder.callbacks);
    }

    /** Stand-in only: the device folder a service built on this client keeps its data in. */
    public java.io.File getDataFolder(String service) {
        return new java.io.File(context.getFilesDir(), service);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * This succeeds at once and calls onConnected on the caller's thread with a null hint. The
     * real client connects asynchronously and may fail instead.
     */
    public void connect() {
        connected = true;
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks))
            callback.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }
}
