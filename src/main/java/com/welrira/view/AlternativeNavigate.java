/*
 * Compound view that inflates the alternative_navigate layout into itself. It keeps references to
 * the panel, the navigate text and the circle, convex arc and concave arc views, plus a public
 * click listener field.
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

/**
 * Lint's clickable-view accessibility check is silenced for this class.
 */
@SuppressLint("ClickableViewAccessibility")
public class AlternativeNavigate extends RelativeLayout {

  private final Resources resources;
  private TextView navigateText;
  public LinearLayout panel;
  public View navigateView;
  View circleView;
  View convexArcView;
  View concaveArcView;
  public AlternativesClickListener listener;

  public AlternativeNavigate(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.alternative_navigate, this, true);
    resources = context.getResources();
    navigateText = (TextView) findViewById(R.id.navigate);
    panel = (LinearLayout) findViewById(R.id.panel);
    // Uses the same id as navigateText, so both fields point at one view, typed once as TextView
    // and once as plain View.
    navigateView = findViewById(R.id.navigate);
    circleView = findViewById(R.id.alter_navigate_circle);
    convexArcView = findViewById(R.id.alter_navigate_convex_arc);
    concaveArcView = findViewById(R.id.alter_navigate_concave_arc);
  }
}
