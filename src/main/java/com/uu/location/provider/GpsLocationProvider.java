/*
 * Requests GPS updates from Android's LocationManager and passes a fix on only when more than two
 * satellites were used in it, then marks GPS as locked in the shared controller flags.
 * Out-of-service or temporarily-unavailable status clears the lock and starts a timer whose task
 * reports GPS as unavailable every 30 minutes while it stays unlocked. A good fix or stop()
 * cancels that timer. start() and stop() each check the running flag under their own static lock,
 * so each lock only orders calls of its own kind.
 */
package com.uu.location.provider;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.uu.location.LocationModule;
import com.uu.location.business.LocationController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GpsLocationProvider extends LocationProviderBase {

	private static Lock startLock = new ReentrantLock();
	private static Lock stopLock = new ReentrantLock();
	private LocationManager locationManager = null;
	private Timer timer = null;
	private GpsFallbackTask fallbackTask = null;
	private boolean running = false;

	private LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Counts satellites that took part in the current fix, from the latest GPS status.
			int satellitesUsed = 0;
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			for (GpsSatellite satellite : gpsStatus.getSatellites())
				if (satellite.usedInFix())
					++satellitesUsed;
			// Fixes from zero to two satellites are dropped completely: no flags change and the
			// observer is not told.
			if (satellitesUsed > 2) {
			  if (!LocationController.locationAvailable) {
  			  LocationController.locationAvailable = true;
  			}
			  if (!LocationController.gpsLocked) {
          LocationController.gpsLocked = true;
        }
			  
			  // Cancels the fallback reports once GPS is locked again.
			  if(timer != null){
					fallbackTask.cancel();
					timer.cancel();
					timer = null;
				}
				LocationModule.getInstance().onGpsAvailable();
				notifyLocation(location);
			}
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
			// AVAILABLE tells the module GPS is usable even before any fix arrives.
			if (status == LocationProvider.AVAILABLE) {
				LocationModule.getInstance().onGpsAvailable();
			} else if (status == LocationProvider.OUT_OF_SERVICE) {
				// The timer check keeps repeated bad statuses from restarting the countdown.
				// Example: first bad status at minute 0, then reports at minutes 30, 60 and so on
				// (1,800,000 ms delay and period) until a good fix or stop().
				if (timer == null) {
					timer = new Timer();
					if (fallbackTask != null) {
						fallbackTask.cancel();
					}
					fallbackTask = new GpsFallbackTask();
					timer.schedule(fallbackTask, 30 * 60 * 1000, 30 * 60 * 1000);
				}
				LocationController.gpsLocked = false;
			} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				if (timer == null) {
					timer = new Timer();
					if (fallbackTask != null) {
						fallbackTask.cancel();
					}
					fallbackTask = new GpsFallbackTask();
					timer.schedule(fallbackTask, 30 * 60 * 1000, 30 * 60 * 1000);
				}
				LocationController.gpsLocked = false;
			}
		}

	};

	/**
	 * Periodically reports that GPS is still without a fix.
	 */
	class GpsFallbackTask extends TimerTask {

		@Override
		public void run() {
			if (LocationController.gpsLocked == false) {
				LocationModule.getInstance().onGpsUnavailable();
			}
		}

	}

	/**
	 * The forced time and assistance-data injections run only when the module flag is set; a
	 * failure goes to the observer, which super() has already stored.
	 */
	public GpsLocationProvider(Context context, LocationObserverBase obs) {
		super(obs);
		if (locationManager == null) {
			locationManager = (LocationManager) context
			    .getSystemService(Context.LOCATION_SERVICE);
			try {
	      if (LocationModule.forceGpsInjection) {
	        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", new Bundle());
	        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", new Bundle());
	      }
	    } catch (Exception e) {
	      notifyError(e);
	    }
		}
	}

	public final void start() {
		startLock.lock();
		try {
			if (running) {
				return;
			}
			try {
				if (listener != null) {
					// Asks for updates every 1000 ms or 5 m. A failed request is passed to the observer.
					locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 1000, 5, listener);
				}
				// Set only if the request did not throw, so a failed start can be tried again.
				running = true;
			} catch (Exception ex) {
				notifyError(ex);
			}
		} finally {
			startLock.unlock();
		}
	}

	public final void stop() {
		stopLock.lock();
		try {
			if (!running) {
				return;
			}
			if (listener != null) {
				locationManager.removeUpdates(listener);
			}
			if (timer != null) {
				fallbackTask.cancel();
				timer.cancel();
				timer = null;
			}
			// Stopping always drops the GPS lock, which lets Baidu start again.
			LocationController.gpsLocked = false;
			running = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			stopLock.unlock();
		}
	}

}
