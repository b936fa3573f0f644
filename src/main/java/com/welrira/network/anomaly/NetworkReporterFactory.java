/*
 * Returns the ExceptionReporter singleton when Flavor.GOOGLE.orange or Flavor.GETNE.orange is set,
 * and otherwise a shared no-op reporter.
 */
package com.welrira.network.anomaly;

import com.welrira.Flavor;

public final class NetworkReporterFactory {

  private static final NetworkReporter DEFAULT = new NullNetworkReporter();

  public static NetworkReporter getReporter() {
    return Flavor.GOOGLE.orange || Flavor.GETNE.orange ? ExceptionReporter.getInstance(): DEFAULT;
  }

}
