/*
 * Fills the four injected fields of Application from providers. injectMembers calls each
 * provider's get() once, at injection time, in a fixed order: the activity, service and receiver
 * injectors, then the notification controller. It hands each value to a static setter. The setters
 * write the package-private fields directly, so they work only from this package and can also set
 * a single field on its own.
 */
package com.welrira;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;

import com.welrira.services.context.NotificationController;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class ApplicationMembersInjector implements MembersInjector<Application> {
  private Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;
  private Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider;
  private Provider<DispatchingAndroidInjector<BroadcastReceiver>>
      broadcastReceiverInjectorProvider;
  private Provider<NotificationController> contextManagerProvider;

  /**
   * Providers are only stored here; no value is fetched until injectMembers runs.
   */
  public ApplicationMembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider,
      Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider,
      Provider<NotificationController> contextManagerProvider) {
    this.activityInjectorProvider = activityInjectorProvider;
    this.serviceInjectorProvider = serviceInjectorProvider;
    this.broadcastReceiverInjectorProvider = broadcastReceiverInjectorProvider;
    this.contextManagerProvider = contextManagerProvider;
  }

  /**
   * Calling it again fetches from each provider once more and overwrites all four fields.
   */
  public void injectMembers(Application instance) {
    injectActivityInjector(instance, activityInjectorProvider.get());
    injectServiceInjector(instance, serviceInjectorProvider.get());
    injectBroadcastReceiverInjector(instance, broadcastReceiverInjectorProvider.get());
    injectContextManager(instance, contextManagerProvider.get());
  }

  /**
   * Static, so a caller that already holds an injector can set this field without building an
   * instance from providers.
   */
  public static void injectActivityInjector(
      Application instance, DispatchingAndroidInjector<Activity> activityInjector) {
    instance.activityInjector = activityInjector;
  }

  public static void injectServiceInjector(
      Application instance, DispatchingAndroidInjector<Service> serviceInjector) {
    instance.serviceInjector = serviceInjector;
  }

  public static void injectBroadcastReceiverInjector(
      Application instance,
      DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector) {
    instance.broadcastReceiverInjector = broadcastReceiverInjector;
  }

  public static void injectContextManager(Application instance, NotificationController contextManager) {
    instance.contextManager = contextManager;
  }

}
