/*
 * Wraps the Baidu LocationClient so that each start() opens a short session: it registers a
 * listener, requests a location and arms a 20-second timeout, and the session ends through stop()
 * after the first callback or after the timeout with no fix. Each received fix updates shared
 * controller flags, then is filtered against a moving accuracy threshold before being converted to
 * an Android Location and passed to the observer. start() does nothing while a session is running
 * or while GPS is locked. One static lock orders start and stop across all instances, because
 * stop() is also reached from the listener and timer threads.
 */
package com.uu.location.provider;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.uu.common.beans.LocationInt;
import com.uu.location.business.LocationController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BaiduLocationProvider extends LocationProviderBase {

  static {
    try {
      // A load failure is only printed, so the class still loads.
      System.loadLibrary("locSDK3");
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private LocationClient       client         = null;
  private static Lock          lock           = new ReentrantLock();
  private boolean              running        = false;
  private boolean              fixReceived    = false;
  private Timer                timeoutTimer;
  private TimerTask            timeoutTask;
  private final int            timeout        = 20 * 1000;
  private BDLocationListener   listener       = new BDLocationListener() {
    @Override
    public void onReceivePoi(BDLocation bdl) {
    }
    @Override
    public void onReceiveLocation(BDLocation bdl) {
    	// Set before any validation, so even a fix that is later rejected counts as received for
    	// the timeout check.
    	fixReceived = true;
    	if(!LocationController.locationAvailable){
    	  LocationController.locationAvailable = true;
    	}    	
    	if (!LocationController.baiduFixed) {
          LocationController.baiduFixed = true;
        }
      // The int casts truncate, so any coordinate whose absolute value is below 1 degree, such as
      // 0.7, counts as zero; the session then ends with nothing reported.
      if ((int)bdl.getLatitude() == 0 || (int)bdl.getLongitude() == 0) {
        stop();
        return;
      }
      
      Location location = convertLocation(bdl);
      int accuracy = (int)location.getAccuracy();
      // Example: threshold 2000 and a 150 m fix is accepted and sets the threshold to 200. Five
      // later 500 m fixes are each rejected; the fifth sets it to 550, so the next 500 m fix is
      // accepted. While the count stays at five or more, each rejected fix resets the threshold
      // from its own accuracy.
      if (location.getAccuracy() > LocationController.accuracyThreshold) {
        LocationController.baiduLowAccuracyCount++;
        if (LocationController.baiduLowAccuracyCount >= 5) {
          LocationController.accuracyThreshold = accuracy + 50;
        }
      } else {
        LocationController.baiduLowAccuracyCount = 0;
        LocationController.accuracyThreshold = accuracy + 50;
        if (LocationController.accuracyThreshold > 2000) {
          LocationController.accuracyThreshold = 2000;
        }
        notifyLocation(location);
      }
      // Runs on both the accepted and the rejected path, so every session ends after its first
      // usable callback.
      stop();
    }
  };

  public BaiduLocationProvider(Context context, LocationObserverBase obs) {
    super(obs);
    client = new LocationClient(context.getApplicationContext());
    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true);
    option.setCoorType("gcj02");
    option.setPriority(1);
    option.setProdName("example_sdk");
    option.setServiceName("com.baidu.location.service_v2.9");
    client.setLocOption(option);
  }

  public final void start(int interval) {
    lock.lock();
    try {
      if (running) {
        return;
      }
      if (LocationController.gpsLocked) {
        return;
      }
      // The new scan span must be set before start() so the client uses this call's interval.
      client.getLocOption().setScanSpan(interval);
      client.registerLocationListener(listener);
      client.start();
      client.requestLocation();
      running = true;
      // Any timer left from an earlier session is cancelled first, so only this session's timeout
      // can fire.
      if (timeoutTimer != null) {
        timeoutTimer.cancel();
      }
      if (timeoutTask != null)
      {
        timeoutTask.cancel();
      }
      timeoutTimer = new Timer();
      timeoutTask = new TimerTask() {
        @Override
        public void run() {
          // stop() resets fixReceived, so this only sees fixes received in the current session.
          if (fixReceived == false) {
            stop();
          }
        }
      };
      timeoutTimer.schedule(timeoutTask, timeout);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Uses start()'s lock, so a start and a stop never overlap. The timers are cleared even when the
   * provider is not running.
   */
  public final void stop() {
    lock.lock();
    fixReceived = false;
    try {
      if (timeoutTimer != null) {
        try {
          timeoutTimer.cancel();
        } catch (Exception ex) {}
        timeoutTimer = null;
      }
      if (timeoutTask != null) {
        try {
          timeoutTask.cancel();
        } catch (Exception ex) {}
        timeoutTask = null;
      }
      if (!running) {
        return;
      }
      if (client != null) {
        client.unRegisterLocationListener(listener);
        client.stop();
      }
      running = false;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      lock.unlock();
    }
  }

  private static Location convertLocation(BDLocation bdl) {
    Location loc = new Location(LocationInt.PROVIDER_BAIDU);
    loc.setAccuracy(bdl.getRadius());
    loc.setBearing(bdl.getDerect());
    loc.setLatitude(bdl.getLatitude());
    loc.setLongitude(bdl.getLongitude());
    loc.setSpeed(bdl.getSpeed());
    // The parse uses the device's default time zone; if it fails, the time stays at the Location
    // default.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      Date date = sdf.parse(bdl.getTime());
      loc.setTime(date.getTime());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    Bundle extras = new Bundle();
    extras.putBoolean("decrypted", true);
    extras.putInt("frequency", 1);
    loc.setExtras(extras);
    // For location type 61 the provider name is changed to the GPS provider constant; every other
    // type keeps the Baidu name.
    if (bdl.getLocType() == 61) {
      loc.setProvider(LocationInt.PROVIDER_GPS);
    }
    return loc;
  }

}
