/*
 * Acts on a shortcut intent once the context service is bound. A stored favourite location opens
 * route settings directly. Otherwise the address extra is searched with FreeSearchJob, and the
 * point picked from the results goes to route settings. An OK from route settings applies the
 * settings and opens the map with download-and-navigate, and this activity finishes when the map
 * returns.
 */
package com.welrira.ui.activity.misc;

import android.content.Intent;
import android.os.Bundle;

import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.jobs.FreeSearchJob;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.JobResultActivity;
import com.welrira.ui.activity.core.RouteSettingsPreviewActivity;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.utils.CompressedStorage;

public class ShortcutsHandlerActivity extends BaseActivity {

	/**
	 * Saved across recreation so the intent is acted on only once, even when the service binds
	 * again.
	 */
	private boolean handled;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			handled = savedInstanceState.getBoolean("state.once");
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("state.once", handled);
	}

	@Override
	protected void onServiceBound(final boolean firstTimeInstance, final ContextService service) {
		super.onServiceBound(firstTimeInstance, service);
		if (handled) {
			return;
		}
		handled = true;
		final Intent intent = getIntent();
		final FavoriteLocation point = FavoriteLocation.fromStorage(CompressedStorage.decodeStorage(intent.getStringExtra("shortcut.favoriteLocation")));
		if (point != null) {
			startRouteSettings(point, intent.getIntExtra("shortcut.routeKind", 1));
		} else {
			final String address = intent.getStringExtra("gpsSearchAddress");
			final String rawCategory = intent.getStringExtra("gpsSearchCategory");
			// A category string such as "3" gives 3. Without one the search uses 1, the same
			// default as the route kind.
			final int category = rawCategory != null ? Integer.parseInt(rawCategory) : 1;
			service.jobExecutor.executeWithDialog(new JobResultActivity(this, address) {
				@Override
				protected final void onPointSelected(final FavoriteLocation point) {
					startRouteSettings(point, category);
				}
			}, new FreeSearchJob(service, address), this);
		}
	}

	/**
	 * Nothing starts if no service is bound at this moment.
	 */
	private void startRouteSettings(final FavoriteLocation point, final int category) {
		final ContextService service = getContextService();
		if (service != null) {
			startActivityForResult(RouteSettingsPreviewActivity.createIntentWithRouteType(service, point, category), 3075);
		}
	}

	@Override
	protected void onActivityResultPostService(final int requestCode, final int resultCode, final Intent data) {
		// Each branch of the 3075 case breaks, so route-settings results never reach the
		// superclass. A 1794 result from route settings force-closes instead of finishing.
		switch (requestCode) {
		case 3074:
			finish();
			break;
		case 3075:
			if (resultCode == RESULT_OK) {
				RouteSettingsPreviewActivity.handleResult(getContextService(), data);
				final Intent intent = MapViewActivity.createDownloadAndNavigateIntent(this).putExtra("extra.exported", true);
				startActivityForResult(intent, 3074);
				break;
			} else if (resultCode == 1794) {
				forceClose();
				break;
			} else {
				finish();
				break;
			}
		default:
			super.onActivityResultPostService(requestCode, resultCode, data);
			break;
		}
	}
}
