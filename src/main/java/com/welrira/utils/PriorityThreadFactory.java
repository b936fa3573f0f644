/*
 * Creates threads through Executors.defaultThreadFactory, then gives each one a fixed priority. In
 * debug mode each thread is renamed prefix-thread-N, where the atomic counter makes N start at 1
 * and stay unique across concurrent calls; otherwise the default names are kept.
 */
package com.welrira.utils;

import com.welrira.configuration.DebugFlags;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class PriorityThreadFactory implements ThreadFactory {
  private final int priority;
  private final String namePrefix;
  private final AtomicInteger threadCounter;
  private final ThreadFactory delegate;

  public static ThreadFactory createNamedFactory(String namePrefix) {
    return createPrioritizedFactory(namePrefix, Thread.NORM_PRIORITY);
  }

  public static ThreadFactory createPrioritizedFactory(String namePrefix, int priority) {
    return new PriorityThreadFactory(namePrefix, priority);
  }

  private PriorityThreadFactory(String namePrefix, int priority) {
    // Valid priorities run from 1 to Thread.MAX_PRIORITY (10); anything else throws.
    if (priority > Thread.MAX_PRIORITY || priority <= 0) {
      throw new IllegalArgumentException();
    }

    this.priority = priority;
    this.namePrefix = namePrefix;
    this.threadCounter = new AtomicInteger();
    this.delegate = Executors.defaultThreadFactory();
  }

  @Override
  public final Thread newThread(Runnable target) {
    Thread thread = this.delegate.newThread(target);
    if (DebugFlags.debugMode) {
      thread.setName(this.namePrefix + "-thread-" + this.threadCounter.incrementAndGet());
    }

    // Set after creation, overriding the priority the default factory assigned.
    thread.setPriority(this.priority);
    return thread;
  }
}
