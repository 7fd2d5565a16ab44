/*
 * Bridges the platform's call-state callbacks to the library's listeners. listen registers one
 * PhoneStateListener, which hands each state to every entry of the copy-on-write list that
 * addListener fills. Listeners may be added before or after listen; an added listener hears only
 * later changes.
 */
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

  /**
   * Copy-on-write, so each callback loops over a snapshot: a listener added meanwhile doesn't
   * disturb the loop and hears the next change instead.
   */
  private final List<ITelePhonyListener> listeners = new CopyOnWriteArrayList<>();

  private PhoneStateListener phoneStateListener = null;

  /**
   * Hooks this provider to the context's TelephonyManager. The platform listener is built once,
   * with the main executor, so this may be called from any thread and again without doubling
   * each call-state change.
   */
  public void listen(Context context) {
    if (phoneStateListener == null) {
      phoneStateListener = new PhoneStateListener(context.getMainExecutor()) {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
          for (ITelePhonyListener listener : listeners) {
            listener.onCallStateChanged(state);
          }
        }
      };
    }
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
  }

  public void addListener(ITelePhonyListener listener) {
    listeners.add(listener);
  }
}
