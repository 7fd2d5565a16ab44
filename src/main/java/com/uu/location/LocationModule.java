/*
 * Holds the current LocationController and routes GPS availability to it: no fix starts the Baidu
 * provider, and a good fix stops it. Both callbacks do nothing until init has run. init hooks the
 * shared call-state provider before it builds the controller.
 */
package com.uu.location;

import android.content.Context;

import com.uu.common.hardware.ProviderFactory;
import com.uu.location.business.LocationController;

/**
 * The library's entry. init() starts it; the GPS provider reports here when GPS is usable and
 * when it is still without a fix.
 */
public class LocationModule {

  /** When set, building the GPS provider asks the platform to inject time and XTRA data. */
  public static boolean forceGpsInjection = false;

  private static final LocationModule instance = new LocationModule();

  private LocationController controller = null;

  public static LocationModule getInstance() {
    return instance;
  }

  /**
   * Each call builds a new controller and replaces the field; the earlier controller is not
   * stopped here.
   */
  public LocationController init(Context context, String secondary, LocationObserver observer) {
    ProviderFactory.getInstance().init(context);
    controller = new LocationController(context, secondary, observer);
    return controller;
  }

  /** GPS still has no fix: asks for a Baidu fix. */
  public void onGpsUnavailable() {
    if (controller != null) {
      controller.startBaiduProvider();
    }
  }

  /** GPS gives usable fixes: the Baidu provider is stopped so no coarser fix follows. */
  public void onGpsAvailable() {
    if (controller != null && controller.baiduProvider != null) {
      controller.baiduProvider.stop();
    }
  }
}
