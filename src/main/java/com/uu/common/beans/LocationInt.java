/*
 * Names the provider carried by a delivered fix: the platform's GPS name, or "baidu" for fixes
 * from the Baidu client.
 */
package com.uu.common.beans;

import android.location.LocationManager;

/**
 * Provider names carried by delivered locations.
 */
public class LocationInt {

  public static final String PROVIDER_GPS   = LocationManager.GPS_PROVIDER;

  public static final String PROVIDER_BAIDU = "baidu";
}
