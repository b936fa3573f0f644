/*
 * Compound view for one alternative route. It inflates the alternative_route layout into itself
 * and keeps a title view and four info text views. It has fields for a route token, route type,
 * click listener and summary, and formatSubtitle and setVisibilityAll help fill the views.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.utils.Formatter;
import com.welrira.utils.StringUtils;

public class AlternativeButton extends LinearLayout {
  final Resources resources;
  AlternativesClickListener listener;
  RouteToken routeKey;
  RouteTypes alternative;
  TextView titleView;
  TextView info1View;
  TextView info2View;
  TextView info3View;
  TextView info4View;
  RouteSummary routeSummary;

  public AlternativeButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setClickable(true);
    resources = context.getResources();
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Attaching to this view before the lookups matters, because findViewById searches this view's
    // own children.
    inflater.inflate(R.layout.alternative_route, this, true);
    titleView = (TextView) findViewById(com.facebook.R.id.title);
    info1View = (TextView) findViewById(R.id.info1);
    info2View = (TextView) findViewById(R.id.info2);
    info3View = (TextView) findViewById(R.id.info3);
    info4View = (TextView) findViewById(R.id.info4);
  }

  public RouteSummary getRouteSummary() {
    return routeSummary;
  }

  final String formatSubtitle(RouteSummary routeSummary) {
    // An end label takes precedence over duration. "Home | Main St" is cut at the first '|' and
    // trimmed to "Home". With no label, the duration in seconds is formatted instead.
    return routeSummary.endLabel != null ? StringUtils.split(routeSummary.endLabel, '|')[0].trim() : Formatter.formatDuration(routeSummary.durationSeconds, resources);
  }

  /**
   * Applies one visibility value to every view passed in, for example to hide all info views at
   * once.
   */
  static void setVisibilityAll(int visibility, View... views) {
    for(View v : views) {
      v.setVisibility(visibility);
    }
  }
}
