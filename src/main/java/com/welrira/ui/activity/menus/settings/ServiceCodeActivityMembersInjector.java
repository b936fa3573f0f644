/*
 * Dagger members injector that sets ServiceCodeActivity's contextController, either from its
 * provider in injectMembers or directly through the static injectSession.
 */
package com.welrira.ui.activity.menus.settings;

import com.welrira.services.context.ContextController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServiceCodeActivityMembersInjector implements
    MembersInjector<ServiceCodeActivity> {
  private Provider<ContextController> sessionProvider;

  @Override
  public final void injectMembers(ServiceCodeActivity instance) {

    // Each injection calls get on the provider; the value lands in the activity's package-visible
    // field.
    instance.contextController = sessionProvider.get();
  }

  public static void injectSession(ServiceCodeActivity instance,
      ContextController session) {

    instance.contextController = session;
  }
}
