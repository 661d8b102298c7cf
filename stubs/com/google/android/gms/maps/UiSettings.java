// Stand-in for Google Maps (com.google.android.gms.maps.UiSettings): the map's control switches, kept as set.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
