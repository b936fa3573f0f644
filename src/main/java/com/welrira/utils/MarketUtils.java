/*
 * Opens the app's rating page with an ACTION_VIEW intent whose URI is the market_rating_page_uri
 * string followed by the package name.
 */
package com.welrira.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrira.Orange.R;

public final class MarketUtils {

  public static void openRatingPage(Context context) {
    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
    String packageName = context.getPackageName();
    if (Formatter.isNotBlank(packageName)) {
      // Removes every ".debug" and ".beta" occurrence, so com.example.app.debug rates
      // com.example.app.
      packageName = packageName.replace(".debug", "").replace(".beta", "");
    }

    rateIntent.setData(Uri.parse(context.getString(R.string.market_rating_page_uri) + packageName));
    context.startActivity(rateIntent);
  }
}
