/*
 * Tracks the device location through the system LocationManager. Construction checks the network
 * and GPS providers, seeds latitude and longitude from each enabled provider's last known fix, and
 * registers this listener for updates every 400 ms or 1 m. onLocationChanged then refreshes the
 * coordinates, and canGetLocation turns true once any non-null fix is seen. onBind returns null,
 * so nothing can bind to it. Callers read the getters and must call stopUsingGPS to unregister the
 * listener.
 */
package com.jalmeto.cadrage.viewfinder.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ParseException;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;

public class GPSTracker extends Service implements LocationListener
{

    /**
     * Used only to obtain the LocationManager.
     */
    private final Context mContext;

    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    /**
     * Set true on the first non-null fix and never reset to false.
     */
    private boolean canGetLocation = false;

    /**
     * Coordinates stay 0.0 until a fix arrives, so callers use canGetLocation to tell 0.0 from a
     * real reading.
     */
    private double latitude;
    private double longitude;

    /**
     * Minimum distance in metres and minimum time in milliseconds between updates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;
    private static final long MIN_TIME_BW_UPDATES = 400;

    protected LocationManager locationManager;

    /**
     * The constructor registers for updates at once. That registration uses the calling thread's
     * Looper, so construct this on a thread that has one.
     */
    public GPSTracker(Context context)
    {
        this.mContext = context;
        getLocation();
    }

    /**
     * The network provider is handled before GPS, so when both have a last fix, GPS's overwrites
     * network's. Any exception, such as a missing location permission, is logged and swallowed,
     * leaving the defaults.
     */
    private void getLocation()
    {
        try
        {
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With no provider enabled, nothing is registered and canGetLocation stays false.
            if (!isGPSEnabled && !isNetworkEnabled)
            {
                latitude = 0.0;
                longitude = 0.0;
            }
            else
            {
                if (isNetworkEnabled)
                {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                    if (locationManager != null)
                    {
                        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null)
                        {
                            canGetLocation = true;
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
                if (isGPSEnabled)
                {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                    if (locationManager != null)
                    {
                        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null)
                        {
                            canGetLocation = true;
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
            }

        } catch (Exception e)
        {
            Log.d("GPS TRACKER", "Error while getting gps data");
            e.printStackTrace();
        }
    }

    /**
     * Alternative setup: asks getBestProvider with empty Criteria and enabledOnly false, so the
     * chosen provider may be disabled, then seeds from its last fix and registers with the same
     * 400 ms and 1 m limits.
     */
    private void getLocationOne()
    {
        locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        if (locationManager != null)
        {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled)
            {
                latitude = 0.0;
                longitude = 0.0;
            }
            else
            {
                Criteria criteria = new Criteria();
                String provider = locationManager.getBestProvider(criteria, false);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null)
                {
                    this.canGetLocation = true;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Log.d("Old GPSLocation got:", "New Location:" + latitude + "/" + longitude + " /Providert:" + location.getProvider());
                }

                locationManager.requestLocationUpdates(
                        provider,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // A null fix is ignored and the previous coordinates are kept.
        if(location != null)
        {
            this.canGetLocation = true;
            this.longitude = location.getLongitude();
            this.latitude = location.getLatitude();
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public boolean canGetLocation()
    {
        return canGetLocation;
    }

    /**
     * Compares an epoch-millis fix time with now in either direction, e.g. a fix 40 s old gives a
     * diff of 40000, which is over the 30000 ms threshold, so latitude is reset to 0.0.
     */
    private void testParams(long time)
    {
        long ct = System.currentTimeMillis();
        Date timeNow = null;
        Date locationTime = null;
        try
        {
            timeNow = (Date) new Date(ct);
            locationTime = (Date) new Date(time);
        } catch (ParseException e) {e.printStackTrace();}

        long diff = locationTime.getTime() - timeNow.getTime();
        diff = Math.abs(diff);

        if(diff > 30000)
        {
            latitude = 0.0;
            latitude = 0.0;
        }
    }

    /**
     * Unregisters the listener and nulls the manager, so later calls do nothing. The getters keep
     * returning the last stored values.
     */
    public void stopUsingGPS()
    {
        if (locationManager != null)
        {
            locationManager.removeUpdates(GPSTracker.this);
            locationManager.removeUpdates(GPSTracker.this);

            locationManager = null;
        }
    }
}
