package com.uu.common.hardware.phone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to the platform's call state and hands each change to every listener added.
 */
public class TelePhonyProvider {

  private final List<ITelePhonyListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * Hooks this provider to the context's TelephonyManager. The platform listener is built with the
   * main executor, so this may be called from any thread.
   */
  public void listen(Context context) {
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    telephonyManager.listen(new PhoneStateListener(context.getMainExecutor()) {
      @Override
      public void onCallStateChanged(int state, String phoneNumber) {
        for (ITelePhonyListener listener : listeners) {
          listener.onCallStateChanged(state);
        }
      }
    }, PhoneStateListener.LISTEN_CALL_STATE);
  }

  public void addListener(ITelePhonyListener listener) {
    listeners.add(listener);
  }
}
