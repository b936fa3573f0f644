/*
 * Declares a Dagger module with no provider methods or bindings.
 */
package com.welrira.ui.activity.menus;

import dagger.Module;

@Module
public final class MainMenuActivityModule {
}
