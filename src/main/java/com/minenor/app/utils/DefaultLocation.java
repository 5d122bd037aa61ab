/*
 * Keeps one listener per application LocationManager and remembers the latest fix. instance
 * registers for GPS and network updates and seeds the fix from the providers' last known
 * positions. onLocationChanged overwrites the fix with each new position, and stop unregisters
 * until the next instance call.
 */
package com.minenor.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device position from the GPS and network providers. Used only after the location
 * permissions were granted.
 */
public class DefaultLocation implements LocationListener {

    @SuppressLint("StaticFieldLeak")
    private static DefaultLocation atual;
    private final LocationManager manager;
    private Location ultima;

    private DefaultLocation(LocationManager manager) {
        this.manager = manager;
    }

    /**
     * The application's one instance; starts listening for positions (again after stop()).
     */
    public static synchronized DefaultLocation instance(Context context) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Reuses the instance while the application's LocationManager is the same one; otherwise
        // it starts a fresh instance that has no fix yet.
        if (atual == null || atual.manager != manager) atual = new DefaultLocation(manager);
        atual.iniciar();
        return atual;
    }

    @SuppressLint("MissingPermission")
    private void iniciar() {
        for (String provedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager.isProviderEnabled(provedor)) {
                    // Updates arrive at most every 10000 ms and 10 m of movement, and are
                    // delivered on the main thread.
                    manager.requestLocationUpdates(provedor, 10000, 10, this, Looper.getMainLooper());
                    Location conhecida = manager.getLastKnownLocation(provedor);
                    // Keeps whichever last known fix is newest by timestamp, so a recent network
                    // fix wins over an older GPS one.
                    if (conhecida != null && (ultima == null || conhecida.getTime() > ultima.getTime())) ultima = conhecida;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // A failing provider is logged and skipped, and the other provider is still tried.
                System.out.println("]]]>>> location: " + e.getMessage());
            }
        }
    }

    /**
     * The latest position known, or null.
     */
    public Location getLastLocation() {
        return ultima;
    }

    public void stop() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix replaces the stored one, whatever its provider or accuracy.
        ultima = location;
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
