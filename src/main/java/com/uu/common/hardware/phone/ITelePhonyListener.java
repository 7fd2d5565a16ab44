/*
 * Callback that TelePhonyProvider invokes with each raw call-state integer; the phone number is
 * dropped.
 */
package com.uu.common.hardware.phone;

/**
 * Told of each change of the phone's call state (TelephonyManager.CALL_STATE_*).
 */
public interface ITelePhonyListener {

  void onCallStateChanged(int state);
}
