/*
 * Robolectric tests of the controller's rules through the platform shadows. GPS fixes count only
 * with three or more satellites used, and Baidu fixes are renamed, filtered and gated on accuracy.
 * The secondary provider relays network fixes, and an off-hook call stops it unless GPS is locked.
 * LocationController keeps its state in static fields, so setUp resets them and each test gets a
 * fresh controller through LocationModule.init. Main-looper callbacks run only when the looper is
 * idled and worker tasks only when drained, so each step does one of these before asserting.
 */
package com.uu.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.uu.common.thread.ThreadModule;
import com.uu.location.business.LocationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpsLocationManager.class)
public class LocationControllerTest {

  private final List<Location> locations = new ArrayList<>();
  private final List<Exception> errors = new ArrayList<>();

  /**
   * Dynamic proxy that records only fixes and errors; every observer method is void, so returning
   * null for all of them is fine.
   */
  private final LocationObserver recorder = (LocationObserver) Proxy.newProxyInstance(
      LocationObserver.class.getClassLoader(), new Class<?>[] {LocationObserver.class},
      (proxy, method, args) -> {
        if (method.getName().equals("onLocationChanged")) {
          locations.add((Location) args[0]);
        } else if (method.getName().equals("onError")) {
          errors.add((Exception) args[0]);
        }
        return null;
      });

  private Context context;
  private LocationManager locationManager;
  private ShadowGpsLocationManager gps;

  @Before
  public void setUp() {
    // Reset to the baseline the assertions below count from: no lock, no fix yet, no low-accuracy
    // streak and a 2000 m threshold.
    LocationController.gpsLocked = false;
    LocationController.locationAvailable = false;
    LocationController.baiduLowAccuracyCount = 0;
    LocationController.accuracyThreshold = 2000;
    LocationModule.forceGpsInjection = false;
    context = RuntimeEnvironment.getApplication();
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // The shadow named in @Config, which gives access to the settable satellite count and the
    // extra-command log.
    gps = Shadow.extract(locationManager);
  }

  private LocationController init(String secondary, LocationObserver observer) {
    return LocationModule.getInstance().init(context, secondary, observer);
  }

  /**
   * Longitude is fixed at 116.4. Elapsed-realtime nanos mirror the ms time, e.g. 1000 ms gives
   * 1,000,000,000 ns, so a later fix is also later to the platform.
   */
  private static Location fix(String provider, double latitude, float accuracy, long time) {
    Location location = new Location(provider);
    location.setLatitude(latitude);
    location.setLongitude(116.4);
    location.setAccuracy(accuracy);
    location.setTime(time);
    location.setElapsedRealtimeNanos(time * 1000000);
    return location;
  }

  private void simulate(Location location) {
    shadowOf(locationManager).simulateLocation(location);
    // Delivery to the registered listeners may be posted to the main looper, so the looper is
    // idled before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void baiduFix(LocationController controller, Location known) {
    // The Baidu stub answers from the platform's last-known fix, so that fix is planted first;
    // idling then runs the stub's posted callback.
    shadowOf(locationManager).setLastKnownLocation(known.getProvider(), known);
    controller.startBaiduProvider();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void drainWorker() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    // The worker is single-threaded and FIFO, so this latch opens only after every task queued
    // earlier, such as a call-state reaction, has finished.
    ThreadModule.getInstance().execute(done::countDown);
    assertTrue(done.await(5, TimeUnit.SECONDS));
  }

  @Test
  public void gpsFixWithThreeSatellitesIsTrackedAndStopsBaidu() {
    LocationController controller = init("network", recorder);
    controller.gpsProvider.start();
    controller.startBaiduProvider();
    // Three of six satellites are used, so this first fix is expected to be kept and to set both
    // shared flags.
    gps.setSatellitesUsedInFix(3);
    simulate(fix("gps", 39.9, 8, 1000));
    assertEquals(1, locations.size());
    assertTrue(LocationController.gpsLocked);
    assertTrue(LocationController.locationAvailable);

    // With only two satellites used, the second GPS fix is expected to be dropped, so the count
    // stays 1.
    gps.setSatellitesUsedInFix(2);
    simulate(fix("gps", 39.8, 8, 2000));
    assertEquals(1, locations.size());

    // Stopping GPS is expected to remove its listener and clear the lock, which lets the next
    // Baidu fix through under the name "baidu".
    controller.gpsProvider.stop();
    assertTrue(shadowOf(locationManager).getLocationUpdateListeners("gps").isEmpty());
    assertFalse(LocationController.gpsLocked);
    baiduFix(controller, fix("network", 39.7, 100, 3000));
    assertEquals("baidu", locations.get(1).getProvider());
  }

  @Test
  public void baiduDeliversOneFixPerStartUnlessGpsIsLocked() {
    LocationController controller = init("network", recorder);
    // Accuracy 120, bearing 45, speed 3 and this time are all expected back unchanged on the
    // delivered "baidu" fix.
    Location known = fix("network", 39.9, 120, 1700000000000L);
    known.setBearing(45);
    known.setSpeed(3);
    baiduFix(controller, known);
    assertEquals(1, locations.size());
    Location location = locations.get(0);
    assertEquals("baidu", location.getProvider());
    assertEquals(120, location.getAccuracy(), 0);
    assertEquals(45, location.getBearing(), 0);
    assertEquals(3, location.getSpeed(), 0);
    assertEquals(1700000000000L, location.getTime());

    // Each new start brings one more fix, so the count goes to 2.
    baiduFix(controller, known);
    assertEquals(2, locations.size());

    // With gpsLocked set, the third request's fix is expected to be dropped and the count stays 2.
    LocationController.gpsLocked = true;
    baiduFix(controller, known);
    assertEquals(2, locations.size());
  }

  @Test
  public void secondaryProviderRelaysNetworkFixesEveryMinute() {
    LocationController controller = init("network", recorder);
    controller.startSecondaryProvider();
    // A request interval of 60000 ms is expected, so the network provider reports at most once a
    // minute.
    assertEquals(60000,
        shadowOf(locationManager).getLocationRequests("network").get(0).getIntervalMillis());
    simulate(fix("network", 39.9, 100, 1000));
    assertEquals("network", locations.get(0).getProvider());
    assertTrue(LocationController.locationAvailable);
  }

  @Test
  public void callOffHookStopsSecondaryProviderOnlyWithoutGpsLock() throws Exception {
    LocationController controller = init("network", recorder);
    controller.startSecondaryProvider();
    TelephonyManager telephony =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // With the lock held, an off-hook call is expected to leave the network listener registered.
    LocationController.gpsLocked = true;
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    // drainWorker waits for the work queued on the ThreadModule worker before the listener check.
    drainWorker();
    assertFalse(shadowOf(locationManager).getLocationUpdateListeners("network").isEmpty());

    LocationController.gpsLocked = false;
    // Back to idle, then off hook again, now without the lock: the network listener is expected to
    // be removed.
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    drainWorker();
    assertTrue(shadowOf(locationManager).getLocationUpdateListeners("network").isEmpty());
  }

  @Test
  public void lostGpsClearsLockAndFallbackBringsBaiduFix() {
    LocationController controller = init("network", recorder);
    controller.gpsProvider.start();
    // Both statuses are fed straight into the registered GPS listener, and each is expected to
    // clear a lock that was set.
    for (int status : new int[] {
        LocationProvider.OUT_OF_SERVICE, LocationProvider.TEMPORARILY_UNAVAILABLE}) {
      LocationController.gpsLocked = true;
      shadowOf(locationManager).getLocationUpdateListeners("gps").get(0)
          .onStatusChanged("gps", status, null);
      assertFalse(LocationController.gpsLocked);
    }
    shadowOf(locationManager).setLastKnownLocation("network", fix("network", 39.9, 100, 1000));
    // This starts the Baidu provider, whose answer from the planted network fix arrives as "baidu"
    // once the looper is idled.
    LocationModule.getInstance().onGpsUnavailable();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("baidu", locations.get(0).getProvider());
  }

  @Test
  public void forcedInjectionSendsTimeAndXtraCommands() {
    // The flag is read while init builds the providers, so it is set before init.
    LocationModule.forceGpsInjection = true;
    init("network", recorder);
    assertEquals(List.of("gps:force_time_injection", "gps:force_xtra_injection"),
        gps.getExtraCommands());
  }

  @Test
  public void baiduAccuracyThresholdRisesAfterFiveLowFixesAndResetsOnGoodOne() {
    LocationController controller = init("network", recorder);
    for (int i = 1; i <= 5; i++) {
      // Accuracy 2500 is above the 2000 threshold, so each fix is dropped and counted. On the
      // fifth drop the threshold is expected to rise to 2550.
      baiduFix(controller, fix("network", 39.9, 2500, i * 1000));
      assertEquals(i < 5 ? 2000 : 2550, LocationController.accuracyThreshold);
    }
    assertEquals(5, LocationController.baiduLowAccuracyCount);
    assertTrue(locations.isEmpty());

    // 1990 passes the raised 2550 threshold, so it is delivered; the streak is expected to reset
    // to 0 and the threshold to return to 2000.
    baiduFix(controller, fix("network", 39.9, 1990, 6000));
    assertEquals(0, LocationController.baiduLowAccuracyCount);
    assertEquals(2000, LocationController.accuracyThreshold);
    // 300 also passes and the threshold is expected to tighten to 350, leaving two delivered
    // fixes.
    baiduFix(controller, fix("network", 39.9, 300, 7000));
    assertEquals(350, LocationController.accuracyThreshold);
    assertEquals(2, locations.size());
  }

  @Test
  public void baiduDropsNearZeroFixAndNamesGpsTypeFixGps() {
    LocationController controller = init("network", recorder);
    // Latitude and longitude are both 0.5, near zero, so the fix is expected to be dropped.
    Location nearZero = fix("network", 0.5, 100, 1000);
    nearZero.setLongitude(0.5);
    baiduFix(controller, nearZero);
    assertTrue(locations.isEmpty());

    // This GPS last-known fix (time 2000) is newer than the planted network one (time 1000), so
    // the stub reports it as GPS type; it is expected to keep the name "gps".
    baiduFix(controller, fix("gps", 39.9, 10, 2000));
    assertEquals("gps", locations.get(0).getProvider());
  }

  @Test
  public void baiduStopsItselfAfterTwentySecondsWithoutFix() throws Exception {
    LocationController controller = init("network", recorder);
    // No last-known fix yet, so this start yields nothing.
    controller.startBaiduProvider();
    Location known = fix("network", 39.9, 100, 1000);
    // The start inside baiduFix is expected to be ignored while the first run is still live, so
    // the planted fix isn't delivered.
    baiduFix(controller, known);
    assertTrue(locations.isEmpty());

    // A 21 s sleep, past the 20 s limit, lets the first run stop itself; the next start then
    // delivers. The test takes at least that long.
    Thread.sleep(21000);
    baiduFix(controller, known);
    assertEquals(1, locations.size());
  }

  @Test
  public void secondaryRequestErrorReachesObserver() {
    // A null provider name makes the platform request throw; start hands that exception to
    // onError.
    init(null, recorder).startSecondaryProvider();
    assertEquals(1, errors.size());
  }

  @Test
  public void nullObserverDropsEveryEvent() {
    // With no observer every path still runs without throwing, and the four-satellite GPS fix
    // still sets the lock.
    LocationController controller = init("network", null);
    controller.gpsProvider.start();
    controller.startSecondaryProvider();
    gps.setSatellitesUsedInFix(4);
    simulate(fix("gps", 39.9, 8, 1000));
    simulate(fix("network", 39.9, 100, 2000));
    baiduFix(controller, fix("network", 39.9, 100, 3000));
    assertTrue(LocationController.gpsLocked);
  }
}
