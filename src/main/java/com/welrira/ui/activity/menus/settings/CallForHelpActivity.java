/*
 * Shows the device's last known position on a help screen and offers a button that opens the phone
 * dialer with an emergency number. Once the context service is bound, a runnable that reposts
 * itself reads the location supplier and rewrites the value view. onPause removes it from the
 * handler created in onCreate.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.services.context.ContextService;
import com.welrira.services.location.LocationSupplier;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.utils.GeoUtils;

public class CallForHelpActivity extends BaseActivity {

	private Handler handler;
	private Runnable updateRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_for_help_layout);

		handler = new Handler();
	}

	@Override
	protected void onServiceBound(boolean ready, ContextService service) {
		super.onServiceBound(ready, service);

		// The button is hidden only when the service reports ready and either check fails; when
		// not ready it stays as laid out.
		if (ready && (!isCallAvailable() || !canDial()))
			findViewById(R.id.call_for_help).setVisibility(View.GONE);

		final LocationSupplier locationSupplier = service.locationService;
		// refreshes the displayed position every 3 seconds
		this.updateRunnable = new Runnable() {
			private TextView valueView = (TextView) findViewById(R.id.value);
			@Override
			public final void run() {
				final LocationInfo info = locationSupplier.getLastInfo();
				if(info != null) {
					final FixedPointLocation point = info.location;
					// Latitude goes on the first line and longitude on the second, both appended
					// into one buffer.
					valueView.setText(GeoUtils.formatLongitude(GeoUtils.formatLatitude(new StringBuffer(), point.getLatitude()).append('\n'), point.getLongitude()));
				} else {
					valueView.setText(R.string.no_data);
				}
				handler.postDelayed(this, 3000);
			}
		};
		handler.post(updateRunnable);
	}

	public void onCallForHelpClicked(View view) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL only fills in the number in the dialer; the user still has to place the
			// call.
			callIntent.setData(Uri.parse("tel:112"));
			startActivity(callIntent);
		}
		catch(Exception e) {
			getClass().getSimpleName();
		}
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(updateRunnable);
		super.onPause();
	}
}
