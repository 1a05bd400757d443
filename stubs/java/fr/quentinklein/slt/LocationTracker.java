/*
 * Small replacement for fr.quentinklein.slt.LocationTracker (not served by any registry):
 * listens to the providers its TrackerSettings name through android.location.LocationManager,
 * reports each fix to onLocationFound, and calls onTimeout when no fix came within the timeout.
 */
package fr.quentinklein.slt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * startListen does nothing while already listening; it subscribes only providers that are selected
 * in the settings, present and enabled, and a timeout above zero posts a check that stops
 * listening unless onLocationChanged has set found. stopListen also drops that pending check.
 */
public abstract class LocationTracker implements LocationListener {

    private final LocationManager locationManager;
    private final TrackerSettings settings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;
    private boolean found;

    public LocationTracker(Context context, TrackerSettings settings) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.settings = settings;
    }

    @SuppressLint("MissingPermission")
    public void startListen() {
        if (listening)
            return;
        listening = true;
        found = false;
        listen(settings.useGPS, LocationManager.GPS_PROVIDER);
        listen(settings.useNetwork, LocationManager.NETWORK_PROVIDER);
        listen(settings.usePassive, LocationManager.PASSIVE_PROVIDER);
        if (settings.timeout > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!found) {
                        stopListen();
                        onTimeout();
                    }
                }
            }, settings.timeout);
        }
    }

    @SuppressLint("MissingPermission")
    private void listen(boolean use, String provider) {
        if (use && locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
            locationManager.requestLocationUpdates(provider, settings.timeBetweenUpdates, settings.metersBetweenUpdates, this, Looper.getMainLooper());
        }
    }

    public void stopListen() {
        if (!listening)
            return;
        listening = false;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(this);
    }

    public abstract void onLocationFound(Location location);

    public abstract void onTimeout();

    @Override
    public void onLocationChanged(Location location) {
        found = true;
        onLocationFound(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
