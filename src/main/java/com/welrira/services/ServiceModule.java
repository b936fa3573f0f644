/*
 * A Dagger module whose two static provider methods build a ServiceFactory and a
 * NearbyCarParksRequester from objects taken from the graph.
 */
package com.welrira.services;

import android.content.Context;

import com.welrira.services.core.NearbyCarParksRequester;
import com.welrira.services.core.ServiceFactory;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import dagger.Provides;

@dagger.Module
public final class ServiceModule {
  /**
   * Neither method has a scope annotation, so each injection gets a new instance.
   */
  @Provides static ServiceFactory provideCoreHandler(Context context) {
    return new ServiceFactory(context);
  }

  @Provides static NearbyCarParksRequester provideCoreAgent(Context context, JobExecutor jobExecutor) {
    return new NearbyCarParksRequester(context, jobExecutor);
  }
}
