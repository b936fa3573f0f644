/*
 * Shows promotion rules as HTML in a WebView and, when the button is pressed, opens an optional
 * terms URL through an ACTION_VIEW intent. start puts the HTML into the launch intent, and adds
 * the URL only if it is not blank. onCreate reads both back, and a known promo variant marks the
 * terms button as selected and recolours its text.
 */
package com.welrira.ui.activity.menus.stats;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.configuration.PromoVariant;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.utils.Formatter;

public class PromoRegulationsActivity extends BaseActivity {
	private String eulaUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.promo_webview_layout);

		String htmlContent = getIntent().getStringExtra("extra.html.data");
		eulaUrl = getIntent().getStringExtra("extra.eula.url");

		WebView webView = (WebView) this.findViewById(R.id.regulations_content);
		// The HTML comes straight from the intent extra, with the charset given in the MIME type.
		webView.loadData(htmlContent, "text/html; charset=utf-8", "UTF-8");

		PromoVariant promoVariant = PromoVariant.fromKey(getAppVariant());
		if (promoVariant != null) {
			this.findViewById(R.id.eula_button).setSelected(true);
			((TextView) this.findViewById(R.id.eula_button)).setTextColor(getResources().getColorStateList(promoVariant.otherSettings.selectorColor));
		}
	}

	/**
	 * Called with the pressed view; does nothing when no URL was passed, which is the case when
	 * start got a blank one.
	 */
	@SuppressWarnings("UnusedParameters")
	public void onShowRegulations(View view) {
		if (eulaUrl != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(eulaUrl));
			startActivity(intent);
		}
	}

	public static void start(Context context, String promoHtml, String eulaUrl) {
		Intent intent = new Intent(context, PromoRegulationsActivity.class);
		intent.putExtra("extra.html.data", promoHtml);
		// Blank URLs are left out, so eulaUrl reads back as null and the button does nothing.
		if(Formatter.isNotBlank((CharSequence) eulaUrl)) {
			intent.putExtra("extra.eula.url", eulaUrl);
		}

		context.startActivity(intent);
	}
}
