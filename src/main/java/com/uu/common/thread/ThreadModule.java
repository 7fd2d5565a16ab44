/*
 * Gives the library one shared daemon worker thread. Tasks run one at a time, off the caller's
 * thread, in the order queued. Being a daemon, the worker never keeps the JVM alive, and a task
 * queued last runs only after all earlier ones.
 */
package com.uu.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on one background worker thread, in the order they are given.
 */
public class ThreadModule {

  private static final ThreadModule instance = new ThreadModule();

  private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "ThreadModule");
    thread.setDaemon(true);
    return thread;
  });

  public static ThreadModule getInstance() {
    return instance;
  }

  public void execute(Runnable task) {
    worker.execute(task);
  }
}
