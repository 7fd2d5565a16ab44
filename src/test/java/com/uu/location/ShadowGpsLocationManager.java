/*
 * Extends Robolectric's LocationManager shadow with a settable satellite status and a command log.
 * Tests call setSatellitesUsedInFix before they simulate a GPS fix. getGpsStatus builds its answer
 * from the stored status each time it is asked. Extra commands are kept in arrival order and never
 * cleared.
 */
package com.uu.location;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS receiver stand-in. At SDK 35 LocationManager.getGpsStatus throws and Robolectric keeps no
 * satellites: this shadow answers it with the GnssStatus that the caller set, and records the
 * extra commands sent to the receiver.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

  /**
   * Starts with no satellites, so a GPS fix simulated before any setSatellitesUsedInFix sees none
   * used.
   */
  private GnssStatus gnssStatus = new GnssStatus.Builder().build();

  private final List<String> extraCommands = new ArrayList<>();

  /** Sets a status in which the given number of GPS satellites are used in the fix. */
  public void setSatellitesUsedInFix(int count) {
    GnssStatus.Builder builder = new GnssStatus.Builder();
    // Always six GPS satellites, ids 1 to 6, and the first count of them are marked used: 3 gives
    // ids 1 to 3 used; any count over 6 marks all six.
    for (int svid = 1; svid <= 6; svid++) {
      builder.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30, 45, 90, true, true,
          svid <= count, false, 0, false, 0);
    }
    gnssStatus = builder.build();
  }

  /** The extra commands received, each as "provider:command". */
  public List<String> getExtraCommands() {
    return extraCommands;
  }

  @Implementation
  protected GpsStatus getGpsStatus(GpsStatus status) {
    // The argument is ignored; each call builds a new GpsStatus from the stored status.
    return GpsStatus.create(gnssStatus, 0);
  }

  @Implementation
  protected boolean sendExtraCommand(String provider, String command, Bundle extras) {
    extraCommands.add(provider + ":" + command);
    // Every command is logged and reported as accepted.
    return true;
  }
}
