/*
 * Drives the odometer overlay from a NavigationStateModel. createBinder looks up the overlay's
 * views, loads the saved ETA-display choice into model.collapsed and wires ETA taps. It returns a
 * Binding whose update fills speed, remaining distance and time for the next target and, when
 * there are several, for the last one. Tapping an ETA flips model.collapsed and saves it, so the
 * choice between arrival clock time and remaining duration persists. Layouts with a flipper show
 * targets as flipper pages; without one, a separate auxiliary view is shown or hidden.
 */
package com.welrira.ui.model;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.Formatter;
import com.welrira.view.MapBottomPanel;
import com.welrira.view.OdometerFlipper;

public final class OdometerModelBinder extends OverlayBinder<NavigationStateModel> {

	final Resources resources;
	final boolean dualPanel;

	/**
	 * How the time field is rendered: arrival clock time, remaining duration, or blank.
	 */
	enum TimeMode {
		ETA,
		TIME,
		NONE,
	}

	public OdometerModelBinder(Handler handler, BinderObserver dispatcher,
			NavigationStateModel model, Resources resources, boolean dualPanel) {
		super(handler, dispatcher, model, R.id.map_overlay_container);

		this.resources = resources;
		this.dualPanel = dualPanel;
	}

	@Override
	protected final Binding createBinder(View overlay) {
		
		final OdometerFlipper flipper = (OdometerFlipper) overlay.findViewById(R.id.odometer_flipper);
		NavigationStateModel model = this.getModel();

		final boolean hasFlipper = flipper != null;
		if (hasFlipper) {
			flipper.setModel(model);
		}


		Context context = overlay.getContext();
		DefaultSettingsStore settings  = new DefaultSettingsStore(context);
		// Read again each time a binding is created, so the stored setting overrides the model's
		// previous value.
		model.collapsed = settings.getBoolean(RegistryKeys.DISPLAY_ETA_AS_ARRIVAL_HOUR);


		if (overlay.findViewById(R.id.odometer_container) != null) {
			overlay.findViewById(R.id.odometer_container).setOnTouchListener(TouchBlocker.INSTANCE);
		}
		
		View odometer = overlay.findViewById(R.id.odometer_current);
		// A layout without a current odometer gets a binding that does nothing on update.
		if (odometer == null)
			return new EmptyBinding();
		else {
			TextView eta= (TextView) odometer.findViewById(R.id.odometer_eta);
			eta.setOnClickListener(etaClickListener);

			View odometer0= overlay.findViewById(R.id.odometer_auxiliary);
			if (odometer0 != null) {
				// The auxiliary odometer starts hidden and is shown by update only when a second
				// target exists.
				odometer0.setVisibility(View.GONE);

				eta = (TextView) odometer0.findViewById(R.id.odometer_eta);
				eta.setOnClickListener(etaClickListener);

			}

			final View _odometerCurrent= odometer;
			final View _odometerAuxiliary= odometer0;

			final MapBottomPanel bottomPanel = (MapBottomPanel) overlay.findViewById(R.id.bottom_panel);

			return new Binding() {

				@Override
				public final void update(InfoModel infoModel) {
					final NavigationStateModel model = (NavigationStateModel) infoModel;				

					// Index of the last target; e.g. a model of size 3 gives 2, so the current
					// view shows entry 0 and the auxiliary view entry 2, while an empty model
					// gives -1.
					int waypointCount = model.size() - 1;
					int speed = model.speed;
					TimeMode mode = model.collapsed ? TimeMode.ETA : TimeMode.TIME;
					
					// No targets: show speed and, if a destination exists, its distance, with no
					// time, and reset the bottom panel.
					if (waypointCount < 0) {

						if (hasFlipper) {

							// With a flipper, only the page currently on screen is refreshed, and
							// both icons are hidden while keeping their space.
							View odometer = flipper.getChildAt(flipper.getDisplayedChild());

							final boolean destinationsExists= model.hasDestination();

							final double distance = destinationsExists ? model.distance : 0; 


							updateViews(odometer, distance, 0L, speed, true, true, TimeMode.NONE);

							odometer.findViewById(R.id.odometer_dst_icon).setVisibility(View.INVISIBLE);
							odometer.findViewById(R.id.odometer_wpt_icon).setVisibility(View.INVISIBLE);

						} else {

							final boolean destinationsExists= model.hasDestination();
							final double distance = destinationsExists ? model.distance : 0;
							updateViews(_odometerCurrent, distance, 0L, speed, true, false, TimeMode.NONE);

							if(_odometerAuxiliary !=null && _odometerAuxiliary.getVisibility() != View.GONE)
								_odometerAuxiliary.setVisibility(View.GONE);
						}

						bottomPanel.applyState(MapBottomPanel.State.NONE, false);

					} else {

						// Brings the auxiliary view back if it was hidden while the flipper had
						// moved past its first page.
						if (_odometerAuxiliary != null && _odometerAuxiliary.getVisibility() == View.GONE &&
								hasFlipper && (flipper.getDisplayedChild() != 0))
							_odometerAuxiliary.setVisibility(View.VISIBLE);

						
						
						// another is true when at least two targets exist; the current view is
						// then drawn as a waypoint rather than the destination.
						final boolean another = waypointCount > 0;
						updateViews(_odometerCurrent, model.getValue(0).doubleValue(), model.getTimeAt(0).longValue(), speed, !another, hasFlipper, mode);

						if (hasFlipper) {
							_odometerCurrent.findViewById(R.id.odometer_wpt_icon).setVisibility(another ? View.VISIBLE : View.GONE);

						} else if(_odometerAuxiliary != null) {
							_odometerAuxiliary.setVisibility(another ? View.VISIBLE : View.GONE);
						}

						
						if (another) {
							updateViews(_odometerAuxiliary, model.getValue(waypointCount).doubleValue(), model.getTimeAt(waypointCount).longValue(), speed, true, hasFlipper, mode);

						} else if (hasFlipper) {

							// With a single target, the flipper is returned to its first page.
							if (flipper.getDisplayedChild() != 0) {
								flipper.setDisplayedChild(0);
							}
						}else if(_odometerCurrent != null){

							_odometerCurrent.findViewById(R.id.odometer_dst_icon).setVisibility(View.GONE);

						}
					}					
				}

				private void updateViews(View odometer, double distance, long time, int speed, boolean destination, boolean hasFlipper, TimeMode mode) {
					TextView spdView = (TextView) odometer.findViewById(R.id.odometer_spd);
					TextView dstView = (TextView) odometer.findViewById(R.id.odometer_dst);
					TextView etaView = (TextView) odometer.findViewById(R.id.odometer_eta);

					// Small text is used in landscape when either display side is at most 480
					// pixels, e.g. an 800 by 480 screen.
					boolean smallText = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
								&& (resources.getDisplayMetrics().heightPixels <= 480 || resources.getDisplayMetrics().widthPixels <= 480);
					int textSize = smallText ? 
							resources.getDimensionPixelSize(R.dimen.font_size_odometer_value_small) : 
							resources.getDimensionPixelSize(R.dimen.font_size_odometer_value);

					spdView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					dstView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					etaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

					TextView spdView1 = (TextView) odometer.findViewById(R.id.odometer_spd);
					//Speed violation highlighter!	
					boolean isOverspeeding= model.heading > 5;

					if(odometer.findViewById(R.id.odometer_spd_on_map) != null )
						spdView1.setText(Formatter.formatSpeedKmhMultiline(speed, resources));
					else
						spdView1.setText(Formatter.formatSpeedKmh(speed, resources));
					
					// Speed is shown on destination views and on every flipper page; otherwise it
					// is made invisible, keeping its space.
					spdView1.setVisibility(destination || hasFlipper ? View.VISIBLE : View.INVISIBLE);
					spdView1.setBackgroundColor(isOverspeeding ? resources.getColor(R.color.speeding_background) : resources.getColor(R.color.transparent));
					
					TextView dstView1 = (TextView) odometer.findViewById(R.id.odometer_dst);
					dstView1.setText(Formatter.formatDistanceSpanned(distance, resources));
					// A zero distance hides the value and, below, the icons, without collapsing
					// the layout.
					dstView1.setVisibility(distance != 0 ? View.VISIBLE : View.INVISIBLE);

					ImageView icon = (ImageView) odometer.findViewById(R.id.odometer_dst_icon);
					// Icons already set to GONE are left alone, so hiding decided in update is not
					// undone here.
					if (icon.getVisibility() != View.GONE)
						icon.setVisibility(distance != 0 ? View.VISIBLE : View.INVISIBLE);

					// With a flipper, both icons stay and the target type is shown by dimming the
					// other icon to half alpha; without one, the destination icon's image is
					// swapped to a waypoint image.
					if (hasFlipper) {

						ImageView wptIcon = (ImageView) odometer.findViewById(R.id.odometer_wpt_icon);
						if (wptIcon.getVisibility() != View.GONE)
							wptIcon.setVisibility(distance != 0 ? View.VISIBLE : View.INVISIBLE);

						((ImageView) odometer.findViewById(R.id.odometer_dst_icon)).setAlpha(destination ? 255 : 128);
						((ImageView) odometer.findViewById(R.id.odometer_wpt_icon)).setAlpha(destination ? 128 : 255);

					} else {

						((ImageView) odometer.findViewById(R.id.odometer_dst_icon)).setImageResource(destination ? R.drawable.odometer_dst : R.drawable.odometer_wpt);
					}

					TextView etaView1 = (TextView) odometer.findViewById(R.id.odometer_eta);
					// A time of zero means no estimate, so the field is hidden.
					if (time == 0L) {
						etaView1.setVisibility(View.INVISIBLE);
					} else {		
						SpannableString formattedTime;
						switch (mode) {
						// ETA mode formats the absolute time, passing the dual-panel flag to the
						// formatter.
						case ETA:
							formattedTime = Formatter.formatTimeSpanned(time, dualPanel);		
							break;

						// Both times are in milliseconds, e.g. an arrival at 1,000,600,000 with
						// model time 1,000,000,000 gives 600 seconds.
						case TIME:
							// remaining time in seconds
							formattedTime = Formatter.formatDurationSpanned(
									(time - getModel().getTime()) / 1000L, resources);
							break;

						case NONE:
						default:
							formattedTime = new SpannableString("");
							break;
						}

						etaView1.setText(formattedTime);
						etaView1.setVisibility(View.VISIBLE);
					}

				}
			};
		}
	}

	/**
	 * Tap handler shared by the current and auxiliary ETA fields: it flips the model's collapsed
	 * flag and stores the new value under the same key read in createBinder, so later bindings
	 * start in the chosen mode.
	 */
	private final View.OnClickListener etaClickListener = (View view) -> {
		// Update model
		getModel().toggleCollapsed();

		// Update setting
		Context context = view.getContext();
		DefaultSettingsStore settings  = new DefaultSettingsStore(context);
		settings.putBoolean(RegistryKeys.DISPLAY_ETA_AS_ARRIVAL_HOUR, getModel().collapsed);
	};

}
