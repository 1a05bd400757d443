/*
 * Stand-in for Google Maps' OnMapReadyCallback (maps is a renderer/service not had here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
