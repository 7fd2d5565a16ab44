/*
 * Creates the GPS, Baidu and secondary location providers and routes all their callbacks through
 * one forwarder to the observer given at construction. The static flags and counters are read and
 * written directly by the providers, so they are shared by every controller instance and act as
 * common state for choosing between sources. Baidu and secondary providers are started from here
 * with the same interval. When a phone call goes off-hook while GPS has no lock, the secondary
 * provider is stopped on a worker thread.
 */
package com.uu.location.business;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.uu.common.hardware.ProviderFactory;
import com.uu.common.hardware.phone.ITelePhonyListener;
import com.uu.common.thread.ThreadModule;
import com.uu.common.thread.cthread.runnable.EmergencyRunnable;
import com.uu.location.LocationObserver;
import com.uu.location.provider.BaiduLocationProvider;
import com.uu.location.provider.GpsLocationProvider;
import com.uu.location.provider.LocationObserverBase;
import com.uu.location.provider.SecondaryLocationProvider;

public class LocationController {

  /**
   * Set by the GPS provider once a fix uses more than two satellites, and cleared when GPS reports
   * out-of-service or temporarily unavailable, or is stopped; while true, Baidu start() returns
   * early and off-hook calls leave the secondary provider running.
   */
  public static boolean gpsLocked            = false;

  public static boolean localSearchStarted   = false;

  public static boolean baiduFixed           = false;

  /**
   * Counts consecutive Baidu fixes rejected as worse than accuracyThreshold; an accepted fix
   * resets it to zero.
   */
  public static int     baiduLowAccuracyCount = 0;
  /**
   * Accuracy limit in metres for Baidu fixes; an accepted fix moves it to that fix's accuracy plus
   * 50, capped at 2000.
   */
  public static int accuracyThreshold = 2000; 

  public static boolean locationAvailable = false;
  
  private LocationObserver  observer;

  public GpsLocationProvider   gpsProvider = null;
  public BaiduLocationProvider baiduProvider = null;
  public SecondaryLocationProvider secondaryProvider = null;

  /**
   * Interval in milliseconds passed to each start(); Baidu uses it as its scan span.
   */
  private int interval = 60000;

  /**
   * Every callback checks the observer for null first, so a controller built with a null observer
   * drops all events.
   */
  private LocationObserverBase forwarder = new LocationObserverBase() {
    @Override
    public final void onProviderDisabled(String provider) {
      if (observer != null) {
        observer.onProviderDisabled(provider);
      }
    }

    @Override
    public final void onProviderEnabled(String provider) {
      if (observer != null) {
        observer.onProviderEnabled(provider);
      }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
      if (observer != null) {
        observer.onStatusChanged(provider, status, extras);
      }
    }

    @Override
    public final void onLocationChanged(Location location) {
      if (observer != null) {
        observer.onLocationChanged(location);
      }
    }

    @Override
    public final void onError(Exception exception) {
      if (observer != null) {
        observer.onError(exception);
      }
    }
  };

  public LocationController(Context context, String secondary, LocationObserver obs) {
    observer = obs;
    if (gpsProvider == null) {
      gpsProvider = new GpsLocationProvider(context, forwarder);
    }
    if (secondaryProvider == null) {
      secondaryProvider = new SecondaryLocationProvider(context, secondary, forwarder);
    }
    if (baiduProvider == null) {
      baiduProvider = new BaiduLocationProvider(context, forwarder);
    }
    ProviderFactory.getInstance().getTelePhonyProvider().addListener(new ITelePhonyListener() {
      @Override
      public void onCallStateChanged(int state) {
        // Only the off-hook state acts, and only while GPS is unlocked; the stop runs on the
        // thread module, not the telephony callback thread.
        if (state == TelephonyManager.CALL_STATE_OFFHOOK && !gpsLocked) {
          ThreadModule.getInstance().execute(new EmergencyRunnable() {
            @Override
            public void run() {
              secondaryProvider.stop();
            }
          });
        }
      }
    });
  }

  ////////////////////////////////////////
  // Handle secondary location provider.
  ////////////////////////////////////////
  public final void startSecondaryProvider() {
    if (secondaryProvider != null) {
      secondaryProvider.start(interval);
    }
  }

  ////////////////////////////////////////
  // Handle Baidu location provider.
  ////////////////////////////////////////
  public final void startBaiduProvider() {
    if (baiduProvider != null) {
      baiduProvider.start(interval);
    }
  }

}
