/*
 * Shows roaming help HTML from the context service's remote data, falling back to a bundled string
 * when that HTML is blank. On first creation it records whether ContextService was already
 * running; closing by the OK button or by back navigation then forces the app closed when it was
 * not, and otherwise simply finishes. The OK button also opens the data usage settings first.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.RoamingListener;
import com.welrira.utils.Formatter;

import java.util.List;

public class WebViewActivity extends BaseActivity {
	private boolean standalone;

	public void onOkClicked(View view) {
		RoamingListener.openDataUsageSettings(this);
		finishOrClose();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishOrClose();
	}

	public static void start(Activity parent) {
		parent.startActivity(new Intent(parent, WebViewActivity.class));
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    boolean contextServiceRunning = false;
	    List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
	    for (ActivityManager.RunningServiceInfo runningService : runningServices) {
		    if (ContextService.class.getName().equals(runningService.service.getClassName())) {
			    contextServiceRunning = true;
			    break;
		    }
	    }
	    if (savedInstanceState == null) {
		    // Decided only on first creation and restored from saved state afterwards, so
		    // recreation keeps the original answer.
		    standalone = !contextServiceRunning;
	    } else {
		    standalone = savedInstanceState.getBoolean("standalone");
	    }
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
    }

	@Override
    protected void onServiceBound(boolean newBinding, ContextService contextService) {
	    super.onServiceBound(newBinding, contextService);
	    ((ProgressBar) findViewById(R.id.wait)).setVisibility(View.GONE);
	    WebView webView = (WebView)findViewById(R.id.website);
	    // The content waits for binding because the HTML lives in the bound service's settings.
	    String text = contextService.navigationService.settings.remoteData.storage.getRoamingWizard().html;
		// With a null MIME type WebView treats the string as HTML, and the null base URL gives the
		// page no origin for relative links.
		webView.loadDataWithBaseURL(
                null,
                Formatter.isBlank(text)
	                ? getString(R.string.roaming_help_intro_v4)
	                : text,
                null,
                "UTF-8",
                null
        );
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("standalone", standalone);
	}

	/**
	 * standalone true means ContextService was not running when this screen first opened, so
	 * closing uses forceClose instead of finish.
	 */
	private void finishOrClose() {
		if (standalone)
			forceClose();
		else
			finish();
	}
}
