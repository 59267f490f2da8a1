/*
 * Reads the device's last known location once, when constructed, and exposes it as latitude and
 * longitude, plus a dialog that sends the user to the system location settings. The constructor
 * calls getLocation, which prefers the network provider over GPS, briefly registers this listener,
 * copies the last known fix into lastLocation and the coordinate fields, and then removes the
 * updates. The getters refresh latitude and longitude from lastLocation when it is set; otherwise
 * they return the cached values, which stay 0.0 when no fix was found. The listener callbacks are
 * empty, so the fields change after construction only if getLocation is called again.
 */
package com.norlabex.cat.fcd.player.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.annotation.Nullable;


public class LocationFinder extends Service implements LocationListener {
    /**
     * Update thresholds passed to requestLocationUpdates: 10 metres here and 2000 milliseconds on
     * the next line.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final long MIN_TIME_BW_UPDATES = 2000;
    /**
     * Used to look up the location service, to start the settings activity and to build the alert
     * dialog.
     */
    public final Context context;
    public boolean gpsEnabled = false;
    public double latitude;
    /**
     * Set true once either provider is enabled, even when no last known fix exists; canGetLocation
     * reports only this flag.
     */
    public boolean locationAvailable = false;
    public Location lastLocation;
    public LocationManager locationManager;
    public double longitude;

    public LocationFinder(Context context) {
        this.context = context;
        getLocation();
    }

    public static void cancelSettingsAlert(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Handler for the positive button; it goes through the given finder so that the private
     * settings launcher runs on that instance.
     */
    public static void openLocationSettings(LocationFinder finder, DialogInterface dialog, int which) {
        finder.startLocationSettings(dialog, which);
    }

    private void startLocationSettings(DialogInterface dialog, int which) {
        // Any failure to start the settings screen, such as no activity handling the intent, is
        // caught and ignored.
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            this.context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this as a service.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Uses the latitude of lastLocation when a fix exists and caches it; without a fix it returns
     * the previous value, 0.0 by default.
     */
    public double getLatitude() {
        Location location = this.lastLocation;
        if (location != null) {
            this.latitude = location.getLatitude();
        }
        return this.latitude;
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        try {
            LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            this.locationManager = locationManager;
            this.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gpsOn = this.gpsEnabled;
            // When neither provider is enabled, nothing is requested and locationAvailable keeps
            // its old value.
            if (gpsOn || networkEnabled) {
                this.locationAvailable = true;
                // When both providers are enabled, the network provider is used and the GPS
                // provider is never queried.
                if (networkEnabled) {
                    this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    LocationManager networkManager = this.locationManager;
                    if (networkManager != null) {
                        Location lastKnownLocation = networkManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        this.lastLocation = lastKnownLocation;
                        if (lastKnownLocation != null) {
                            this.latitude = lastKnownLocation.getLatitude();
                            this.longitude = this.lastLocation.getLongitude();
                        }
                    }
                } else if (gpsOn && this.lastLocation == null) {
                    // Reached only when network is off and no fix is stored yet, so a repeated
                    // call that already has a fix requests nothing.
                    this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    LocationManager gpsManager = this.locationManager;
                    if (gpsManager != null) {
                        Location gpsLocation = gpsManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        this.lastLocation = gpsLocation;
                        if (gpsLocation != null) {
                            this.latitude = gpsLocation.getLatitude();
                            this.longitude = this.lastLocation.getLongitude();
                        }
                    }
                }
                // only the last known location is read: the updates are not kept running
                this.locationManager.removeUpdates(this);
            }
        } catch (Exception ex) {
            // Exceptions such as a SecurityException from a missing permission are printed, and
            // the method returns whatever lastLocation holds at that point.
            ex.printStackTrace();
        }
        return this.lastLocation;
    }

    public double getLongitude() {
        Location location = this.lastLocation;
        if (location != null) {
            this.longitude = location.getLongitude();
        }
        return this.longitude;
    }

    public void showSettingsAlert() {
        // Stores true in the location-setting preference before the dialog is even shown.
        new SharedPreferenceHelper(this.context).setSharedPreferenceLocationSetting(true);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        alertDialog.setTitle("Location settings");
        alertDialog.setMessage("Location is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", (dialog, which) -> openLocationSettings(this, dialog, which));
        // Cancel only dismisses the dialog; the stored preference stays set.
        alertDialog.setNegativeButton("Cancel", LocationFinder::cancelSettingsAlert);
        alertDialog.show();
    }

    public boolean canGetLocation() {
        return this.locationAvailable;
    }
}
