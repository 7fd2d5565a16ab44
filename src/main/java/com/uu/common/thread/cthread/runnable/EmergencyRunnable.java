package com.uu.common.thread.cthread.runnable;

/**
 * A task that must run at once, such as stopping a provider when a call starts.
 */
public abstract class EmergencyRunnable implements Runnable {
}
