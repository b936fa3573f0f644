/*
 * Builds a dialog that offers a fixed set of bypass distances as a vertical, scrollable column of
 * buttons. Each button carries its distance divided by 1000 as a Float tag. One shared click
 * listener reads that tag, passes it to the host's onDistanceChosen and then dismisses the dialog.
 */
package com.welrira.ui.activity.map.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

public final class BypassTrafficDialog extends HostedMapDialog {
	/**
	 * The values are ascending, and every entry of 1000 or more is a whole multiple of 1000, so
	 * the label's integer division loses nothing.
	 */
	private static final int[] bypassDistances = { 100, 500, 1000, 2000, 5000, 10000 };

	public static BypassTrafficDialog newInstance() {
		return new BypassTrafficDialog();
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle state) {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// This cast matches the autoboxed float set as the tag below; if that tag's type
				// changes, the cast throws.
				Float tag = (Float)v.getTag();
				
				MapDialogActions host = BypassTrafficDialog.this.getDialogHost();
				host.onDistanceChosen(tag);
				BypassTrafficDialog.this.dismiss();
			}
		};
		
		String metersShortText = getString(R.string.metres_short);
		String kmShortText = getString(R.string.kilometres_short);
		String[] texts = new String[bypassDistances.length];
		for (int i = 0; i < bypassDistances.length; ++i) {
			// Example: 500 gives "500" plus the short metres text, while 5000 gives 5000 / 1000 =
			// 5 plus the short kilometres text.
			texts[i] = bypassDistances[i] < 1000 ?
					String.valueOf(bypassDistances[i]) + metersShortText :
					String.valueOf(bypassDistances[i] / 1000) + kmShortText;
		}
		
		android.widget.ScrollView scrollView = new android.widget.ScrollView(this.getActivity());
		scrollView.setTag(getString(R.string.navi_dialog_builder_place_for_view_tag));
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout layout = new LinearLayout(this.getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A single LayoutParams instance is reused for every button, so all buttons share the same
		// 10-pixel margins.
		layoutParams.setMargins(10, 10, 10, 10);
		for (int i = 0; i < bypassDistances.length; ++i) {
			Button button = (Button)LinearLayout.inflate(this.getActivity(), R.layout.styled_button, null);
			button.setTextColor(Color.WHITE);
			button.setTextSize(18.0f);
			button.setPadding(0, 10, 0, 10);
			button.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
			button.setTypeface(null, Typeface.BOLD);
			button.setText(texts[i]);
			// This is float division, so 500 becomes 0.5f and 10000 becomes 10.0f; the listener
			// forwards this value.
			button.setTag((float)bypassDistances[i] / 1000);
			button.setOnClickListener(listener);
			layout.addView(button, layoutParams);
		}
		scrollView.addView(layout);

		return new AlertDialogBuilder(this.getActivity())
			.setTitle(R.string.bypass_traffic_jam)
			.setView(scrollView)
			.create();
	}
}
