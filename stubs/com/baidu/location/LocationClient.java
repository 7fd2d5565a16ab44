/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location), which no registry here serves
 * and whose positioning server can't be reached. A request takes the platform's newest last-known
 * location (network, and GPS when the option's openGps is set) and hands it to the listeners on
 * the main looper, as the real SDK calls back on the main thread. No location: nothing is sent.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

  private final LocationManager          locationManager;
  private final Handler                  mainHandler = new Handler(Looper.getMainLooper());
  private final List<BDLocationListener> listeners   = new CopyOnWriteArrayList<>();
  private LocationClientOption           option      = new LocationClientOption();
  private boolean                        started     = false;

  public LocationClient(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public void setLocOption(LocationClientOption option) {
    this.option = option;
  }

  public LocationClientOption getLocOption() {
    return option;
  }

  public void registerLocationListener(BDLocationListener listener) {
    listeners.add(listener);
  }

  public void unRegisterLocationListener(BDLocationListener listener) {
    listeners.remove(listener);
  }

  /**
   * Only sets a flag and sends nothing, unlike the real client, which begins locating on start;
   * here a fix comes only from requestLocation.
   */
  public void start() {
    started = true;
  }

  public void stop() {
    started = false;
  }

  public void requestLocation() {
    if (!started) {
      return;
    }
    Location newest = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    int locType = 161;
    if (option.isOpenGps()) {
      Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      if (gps != null && (newest == null || gps.getTime() > newest.getTime())) {
        newest = gps;
        locType = 61;
      }
    }
    if (newest == null) {
      return;
    }
    final BDLocation location = new BDLocation(newest, locType);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (BDLocationListener listener : listeners) {
          listener.onReceiveLocation(location);
        }
      }
    });
  }
}
