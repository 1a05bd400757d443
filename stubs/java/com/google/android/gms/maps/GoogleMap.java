/*
 * Stand-in for Google Maps' GoogleMap (maps is a renderer/service not had here): it draws
 * nothing and keeps the state the app sets on it.
 */
package com.google.android.gms.maps;

import android.location.Location;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private boolean myLocationEnabled;
    private OnMyLocationChangeListener myLocationChangeListener;
    private CameraUpdate camera;

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /** The last camera update animated to, or null. */
    public CameraUpdate getCameraPosition() {
        return camera;
    }
}
