/*
 * Registration screen that shows a regulatory notice once the service binds after a refresh while
 * the registration store is offline. A result under request code 5888 with action GO_AHEAD opens
 * the wait screen, and a cancel passes the cancel result up and force-closes this screen. The wait
 * screen's result (code 6144) is passed up unchanged before this screen finishes, and other
 * request codes go to the superclass.
 */
package com.welrira.ui.activity.registration;

import android.content.Intent;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.RegistrationMode;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.RegulatoryActivity;

public class GhostRegistrationActivity extends RegistrationActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ghost_registration_layout);
	}

	@Override
	protected void onServiceBound(boolean refreshed, ContextService service) {
		super.onServiceBound(refreshed, service);
		final boolean online = service.registrationStore.isOnline();
		if (refreshed && !online) {
			final boolean msisdn = RegistrationMode.MSISDN.msisdn;
			showRegulatoryNotice();
		} 
	}
	
	/**
	 * Overridable hook; JobRegistrationActivity replaces it with running a job first.
	 */
	protected void showRegulatoryNotice() {
		RegulatoryActivity.start(this, RegistrationAction.GO_AHEAD); 
	}
	
	@Override
	protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 5888 :
				if (resultCode == RESULT_OK && data != null) {
					final RegistrationAction action = RegistrationAction.fromName(data.getStringExtra("extra.result_action"));
					if (action == RegistrationAction.GO_AHEAD) {
						launchWaitScreen();
					}
				} else if (resultCode == RESULT_CANCELED) {
					// A cancelled notice hands its cancel result to this screen's caller and
					// closes the screen.
					setResult(resultCode, data);
					forceClose();
				}
				break;
			case 6144 :
				setResult(resultCode, data);
				finish();
				break;
			default :
				super.onActivityResultPostService(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Overridable launch of the wait screen, which reports back under 6144.
	 */
	protected void launchWaitScreen() {
		BrandsWaitActivity.launch(this);
	}
}
