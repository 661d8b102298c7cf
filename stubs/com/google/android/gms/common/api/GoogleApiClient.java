// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): only the
// connection-failure callback interface that the app implements; no client is ever connected here.
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {

        void onConnectionFailed(@NonNull ConnectionResult connectionResult);
    }
}
