/*
 * Walks one scripted session through the library, so the printed callbacks show the order of
 * events: a network fix, a Baidu fix, a GPS fix kept and another dropped, then lost GPS and an
 * off-hook call. It uses the tests' shadow so the satellite count can be set. After each input it
 * idles the main looper or drains the worker, because the callbacks wait there.
 */
package com.uu.location;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.uu.common.thread.ThreadModule;
import com.uu.location.business.LocationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the library on Robolectric, feeds the platform a few inputs and prints what the observer
 * receives. Run with: mvn -q test -Dtest=LocationExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpsLocationManager.class)
public class LocationExample {

  @Test
  public void run() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    LocationManager locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    ShadowGpsLocationManager gps = Shadow.extract(locationManager);

    // Prints the method name and arguments of every callback, including onStart and status
    // changes; all of them are void, so null is returned.
    LocationObserver printer = (LocationObserver) Proxy.newProxyInstance(
        LocationObserver.class.getClassLoader(), new Class<?>[] {LocationObserver.class},
        (proxy, method, args) -> {
          System.out.println(method.getName() + " " + Arrays.toString(args));
          return null;
        });
    LocationController controller =
        LocationModule.getInstance().init(context, "network", printer);
    // Both platform providers are started before any fix, so simulateLocation finds listeners for
    // both "gps" and "network".
    controller.gpsProvider.start();
    controller.startSecondaryProvider();

    System.out.println("-- network fix");
    simulate(locationManager, fix("network", 39.91, 120));
    System.out.println("-- Baidu fix");
    // The Baidu stub answers from the platform's last-known network fix and posts its callback to
    // the main looper, which the next line runs.
    controller.startBaiduProvider();
    shadowOf(Looper.getMainLooper()).idle();

    System.out.println("-- GPS fix, 4 satellites used");
    gps.setSatellitesUsedInFix(4);
    simulate(locationManager, fix("gps", 39.90, 8));
    System.out.println("-- GPS fix, 2 satellites used (dropped)");
    gps.setSatellitesUsedInFix(2);
    simulate(locationManager, fix("gps", 39.92, 8));

    System.out.println("-- GPS signal lost, then a call goes off hook");
    // The status goes straight to the registered GPS listener. With the lock cleared, the off-hook
    // call that follows may stop the secondary provider, which the last line reports.
    shadowOf(locationManager).getLocationUpdateListeners("gps").get(0)
        .onStatusChanged("gps", LocationProvider.OUT_OF_SERVICE, null);
    shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
        .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    // The FIFO worker opens this latch only after the queued call-state reaction. The await result
    // is ignored, so after 5 s the print runs anyway.
    CountDownLatch done = new CountDownLatch(1);
    ThreadModule.getInstance().execute(done::countDown);
    done.await(5, TimeUnit.SECONDS);
    System.out.println("secondary provider listening: "
        + !shadowOf(locationManager).getLocationUpdateListeners("network").isEmpty());
  }

  /**
   * Shared across calls, so each fix is 10 s after the previous one: 10,000,000,000 ns, then
   * 20,000,000,000 ns, and so on.
   */
  private static long clock = 0;

  private static Location fix(String provider, double latitude, float accuracy) {
    Location location = new Location(provider);
    location.setLatitude(latitude);
    location.setLongitude(116.4);
    location.setAccuracy(accuracy);
    // Wall-clock time, so the Baidu stub's time string shows the run's local time.
    location.setTime(System.currentTimeMillis());
    // Fixes 10 s apart, so the platform's minimum update interval lets each through.
    location.setElapsedRealtimeNanos(clock += 10000000000L);
    return location;
  }

  private static void simulate(LocationManager locationManager, Location location) {
    shadowOf(locationManager).simulateLocation(location);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
