/*
 * Callbacks the library makes to its user: the start, each fix, the platform provider's status and
 * enabled state, and failures such as a rejected update request.
 */
package com.uu.location;

import android.location.Location;
import android.os.Bundle;

/**
 * Receives the events of the location providers.
 */
public interface LocationObserver {

  void onStart();

  void onLocationChanged(Location location);

  void onStatusChanged(String provider, int status, Bundle extras);

  void onProviderEnabled(String provider);

  void onProviderDisabled(String provider);

  void onError(Exception exception);
}
