/*
 * Marker shown beside one waypoint in a chain of waypoints: a ring or oval mark, with line
 * segments above and below that link to its neighbors. The constructor inflates the marker layout
 * into this view, caches the four parts, and reads two offsets in pixels for callers to use.
 */
package com.welrira.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welrira.Orange.R;

public class TripPlannerWaypointMarker extends RelativeLayout {
  
  public final float markerOffset;

  public final float lineOffset;
  
  public final View topLine;
  
  public final View bottomLine;
  
  public final View ovalMark;
  
  public final View ringMark;

  
  
  public boolean selected = false;
  
  public TripPlannerWaypointMarker(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    
    String li = Context.LAYOUT_INFLATER_SERVICE;
    LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(li);
    
    layoutInflater.inflate(R.layout.trip_planner_waypoint_marker, this, true);

    topLine = findViewById(R.id.top_line);
    bottomLine = findViewById(R.id.bottom_line);
    ovalMark = findViewById(R.id.oval_mark);
    ringMark = findViewById(R.id.ring_mark);

    this.markerOffset = context.getResources().getDimension(R.dimen.waypoint_marker_offset);
    this.lineOffset = context.getResources().getDimension(R.dimen.waypoint_line_offset);
}

  public final void setMarkerVisibility(
    boolean ringVisible,
    boolean ovalMarkVisible,
    boolean hasPrevious,
    boolean hasNext) {
    this.ringMark.setVisibility(ringVisible ? VISIBLE : GONE);
    this.ovalMark.setVisibility(ovalMarkVisible ? VISIBLE : GONE);
    // Lines become INVISIBLE rather than GONE, so they keep their space and the marks stay in
    // place at the first or last waypoint. The marks themselves become GONE when turned off.
    this.topLine.setVisibility(hasPrevious ? VISIBLE : INVISIBLE);
    this.bottomLine.setVisibility(hasNext ? VISIBLE : INVISIBLE);
  }
}
