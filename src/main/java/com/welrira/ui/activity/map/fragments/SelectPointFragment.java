/*
 * Map screen for picking a point: it shows the select-point tutorial once and dismisses it when
 * the map is first touched. Once the service is available, the tracking button is wired to call
 * open and then close on the host activity.
 */
package com.welrira.ui.activity.map.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welrira.Orange.R;
import com.welrira.services.core.CoreService;
import com.welrira.ui.controller.UserTutorialManager;

public class SelectPointFragment extends BaseMapFragment {

	private SelectPointHost host;
	private View trackingButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_select_point_fragment,
				container, false);

		view.findViewById(R.id.map_layout).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_DOWN dismisses the tutorial; returning false leaves the
						// touch to the map.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							UserTutorialManager.dismissWithAnimation(v.findViewById(R.id.tutorial_select), UserTutorialManager.Type.MAP_SELECT_POINT, null);
						}
						return false;
					}
				});

		trackingButton = view.findViewById(R.id.tracking_button);

		UserTutorialManager.showOnce(view.findViewById(R.id.tutorial_select), UserTutorialManager.Type.MAP_SELECT_POINT);

		return view;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must implement SelectPointHost, or this cast throws ClassCastException.
		host = (SelectPointHost) getActivity();
	}

	@Override
	public final void onServiceAvailable(final CoreService service) {
		super.onServiceAvailable(service);
		// Needs onCreateView to have run so that trackingButton is set.
		trackingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Acts only while resumed, opening and then closing search in that order.
				if (isResumed()) {
					host.onSearchOpened();
					host.onSearchClosed();
				}
			}
		});
	}

	public interface SelectPointHost {

		public void onSearchOpened();

		void onSearchClosed();

	}
}
