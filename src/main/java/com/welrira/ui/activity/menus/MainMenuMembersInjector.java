/*
 * Fills MainMenuActivity's subscriptionManager field with a ContextController. injectMembers asks
 * the provider for a value on every call, while injectContext assigns a given instance directly
 * without any provider.
 */
package com.welrira.ui.activity.menus;

import com.welrira.services.context.ContextController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainMenuMembersInjector implements MembersInjector<MainMenuActivity> {
  private Provider<ContextController> contextProvider;

  public MainMenuMembersInjector(Provider<ContextController> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final void injectMembers(MainMenuActivity instance) {
    instance.subscriptionManager = this.contextProvider.get();
  }

  public static void injectContext(MainMenuActivity instance, ContextController context) {
    instance.subscriptionManager = context;
  }
}
