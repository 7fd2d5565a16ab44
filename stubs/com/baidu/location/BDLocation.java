/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location), which no registry here serves.
 * It is made from a platform Location: the coordinates are handed on as the platform gives them,
 * with no conversion to the option's coorType. locType is 61 for a GPS fix, 161 for a network one;
 * radius is the accuracy in metres, derect the bearing, time "yyyy-MM-dd HH:mm:ss" in local time.
 */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {

  private final double latitude;
  private final double longitude;
  private final float  radius;
  private final float  derect;
  private final float  speed;
  private final String time;
  private final int    locType;

  BDLocation(Location location, int locType) {
    latitude = location.getLatitude();
    longitude = location.getLongitude();
    radius = location.getAccuracy();
    derect = location.getBearing();
    speed = location.getSpeed();
    time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime()));
    this.locType = locType;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public float getRadius() {
    return radius;
  }

  public float getDerect() {
    return derect;
  }

  public float getSpeed() {
    return speed;
  }

  public String getTime() {
    return time;
  }

  public int getLocType() {
    return locType;
  }
}
