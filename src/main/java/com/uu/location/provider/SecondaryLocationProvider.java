/*
 * Wraps one platform provider name in start and stop calls, which register or remove a single
 * LocationListener. A running flag makes repeated calls no-ops. Every platform callback is passed
 * on through the base class's notify methods, and a fix also sets the controller's shared
 * locationAvailable flag. The lock is static, so start and stop on all instances are serialized
 * against each other.
 */
package com.uu.location.provider;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.uu.location.business.LocationController;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Relays the updates of a named platform provider, such as "network".
 */
public class SecondaryLocationProvider extends LocationProviderBase {

  private static Lock     lock            = new ReentrantLock();
  private LocationManager locationManager = null;
  private String          provider        = null;
  private boolean         running         = false;

  private LocationListener listener = new LocationListener() {

    @Override
    public void onLocationChanged(Location location) {
      // The shared flag is written only when it is still false, on the first fix after it was
      // cleared.
      if (!LocationController.locationAvailable) {
        LocationController.locationAvailable = true;
      }
      notifyLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
      notifyProviderDisabled(provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
      notifyProviderEnabled(provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
      notifyStatusChanged(provider, status, extras);
    }
  };

  public SecondaryLocationProvider(Context context, String provider, LocationObserverBase obs) {
    super(obs);
    this.provider = provider;
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * Asks for updates every interval ms. A repeated start is ignored while running; a failed
   * request is passed to the observer.
   */
  public final void start(int interval) {
    lock.lock();
    try {
      if (running) {
        return;
      }
      // minDistance 0, so only time paces updates. A null or unknown provider name makes the
      // platform throw here; running stays false, so a later start tries again.
      locationManager.requestLocationUpdates(provider, interval, 0, listener);
      running = true;
    } catch (Exception ex) {
      notifyError(ex);
    } finally {
      lock.unlock();
    }
  }

  public final void stop() {
    lock.lock();
    try {
      if (!running) {
        return;
      }
      locationManager.removeUpdates(listener);
      running = false;
    } catch (Exception e) {
      // A failed removal leaves running true, so the next stop tries again.
      e.printStackTrace();
    } finally {
      lock.unlock();
    }
  }

}
