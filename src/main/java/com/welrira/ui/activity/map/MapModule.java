/*
 * Dagger module with no provider methods, so it adds no bindings.
 */
package com.welrira.ui.activity.map;

import dagger.Module;

@Module
public final class MapModule {

}
