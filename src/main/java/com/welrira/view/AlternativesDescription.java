/*
 * Clickable panel that inflates the alternatives_description layout into itself, keeps its price,
 * fuel and points text views, and formats trip cost lines. setRoutes supplies the route summaries
 * and the listener, then installs an AlternativesDescriptionClickListener built with this view.
 */
package com.welrira.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.services.navigation.RouteSummary;

import java.util.List;

/**
 * The lint locale check is silenced because formatPrice lowercases with the default locale.
 */
@SuppressLint("DefaultLocale")
public class AlternativesDescription extends RelativeLayout {
  final Resources resources;
  TextView priceView;
  TextView pointsView;
  TextView fuelView;
  List<RouteSummary> routes;
  LinearLayout triangleContainer;
  AlternativesClickListener listener;
  View backgroundContainer;

  public AlternativesDescription(Context context, AttributeSet attrs) {
    super(context, attrs);
    setClickable(true);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.alternatives_description, this, true);
    resources = context.getResources();
    backgroundContainer = findViewById(R.id.desc_background_container);
    triangleContainer = (LinearLayout) findViewById(R.id.triangle_container);
    priceView = (TextView) findViewById(R.id.price);
    fuelView = (TextView) findViewById(R.id.fuel);
    pointsView = (TextView) findViewById(R.id.points);
  }
  
  final String formatPrice(RouteSummary routeSummary) {
    String s = AlternativesOverlay.formatCost(routeSummary, resources);
    // Returns null when formatCost gives null. Otherwise it returns the trip cost label in lower
    // case, followed by a colon, a space and the cost.
    if (s != null) {
      return resources.getString(R.string.trip_cost).toLowerCase() + ": " + s;
    } else {
      return null;
    }
  }
  
  public final void setRoutes(List<RouteSummary> list, AlternativesClickListener alternativeClickListener) {
    // The list is stored by reference, and each call replaces the previous click listener.
    routes = list;
    listener = alternativeClickListener;
    setOnClickListener(new AlternativesDescriptionClickListener(this));
  }
}
