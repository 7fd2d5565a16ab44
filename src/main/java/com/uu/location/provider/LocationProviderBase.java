/*
 * Holds the single observer given to the package-private constructor and gives providers final
 * notify methods that pass locations, status changes, enable and disable events and errors on to
 * it. Each method checks the observer for null first, so a provider built with a null observer
 * drops every notification without an error.
 */
package com.uu.location.provider;

import android.location.Location;
import android.os.Bundle;

import com.uu.location.LocationObserver;

public class LocationProviderBase {

  private LocationObserver observer;

  LocationProviderBase(LocationObserverBase obs) {
    observer = obs;
  }

  public final void notifyLocation(Location location) {
    if (observer != null) {
      observer.onLocationChanged(location);
    }
  }

  public final void notifyStatusChanged(String provider, int status, Bundle extras) {
    if (observer != null) {
      observer.onStatusChanged(provider, status, extras);
    }
  }

  public final void notifyProviderDisabled(String provider) {
    if (observer != null) {
      observer.onProviderDisabled(provider);
    }
  }

  public final void notifyProviderEnabled(String provider) {
    if (observer != null) {
      observer.onProviderEnabled(provider);
    }
  }

  protected final void notifyError(Exception ex) {
    if (observer != null) {
      observer.onError(ex);
    }
  }

}
