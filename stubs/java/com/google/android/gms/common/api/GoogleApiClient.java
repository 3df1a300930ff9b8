// Stand-in for Google Play services' GoogleApiClient. connect() answers on the main looper: when
// an account is signed in (see SignInActivity) and holds the client's scopes, the client is
// connected and onConnected runs; otherwise onConnectionFailed gets a ConnectionResult whose
// resolution is the sign-in screen. Only the Plus API is served.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInActivity;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * This stub never calls it; Play services calls it when its connection to the service
         * drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final OnConnectionFailedListener mConnectionFailedListener;
    private final List<String> mScopes;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mConnectionFailedListener = builder.mConnectionFailedListener;
        mScopes = builder.mScopes;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String account = SignInActivity.getAccount(mContext);
                if (account != null && SignInActivity.getGrantedScopes(mContext, account).containsAll(mScopes)) {
                    mConnected = true;
                    if (mConnectionCallbacks != null) {
                        mConnectionCallbacks.onConnected(null);
                    }
                } else if (mConnectionFailedListener != null) {
                    mConnectionFailedListener.onConnectionFailed(
                            new ConnectionResult(SignInActivity.newIntent(mContext, null, mScopes)));
                }
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    public static final class Builder {

        private final Context mContext;
        private final List<String> mScopes = new ArrayList<>();
        private ConnectionCallbacks mConnectionCallbacks;
        private OnConnectionFailedListener mConnectionFailedListener;

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        /**
         * Only the last callback is kept here, whereas Play services' builder adds each one to a
         * list and calls them all.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mConnectionFailedListener = listener;
            return this;
        }

        /**
         * The API is ignored here, and build() never fails, whereas Play services' build() throws
         * when no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope.getScopeUri());
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
