/*
 * Keeps one process-wide TelePhonyProvider behind an eagerly built singleton. init hooks that
 * provider to the platform's call state. Later callers fetch the same provider through
 * getTelePhonyProvider to add their listeners.
 */
package com.uu.common.hardware;

import android.content.Context;

import com.uu.common.hardware.phone.TelePhonyProvider;

/**
 * Holds the hardware providers shared by the library.
 */
public class ProviderFactory {

  private static final ProviderFactory instance = new ProviderFactory();

  private final TelePhonyProvider telePhonyProvider = new TelePhonyProvider();

  public static ProviderFactory getInstance() {
    return instance;
  }

  public void init(Context context) {
    telePhonyProvider.listen(context);
  }

  public TelePhonyProvider getTelePhonyProvider() {
    return telePhonyProvider;
  }
}
