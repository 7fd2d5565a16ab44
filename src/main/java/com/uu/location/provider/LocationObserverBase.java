/*
 * Observer base whose onStart is a final no-op, so subclasses cannot override it.
 */
package com.uu.location.provider;

import com.uu.location.LocationObserver;

public abstract class LocationObserverBase implements LocationObserver {

  @Override
  public final void onStart() {
    
  }
}
